package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.viewregistryformsongpsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.injection.ViewModelFactories;
import app.listeners.EnabledListener;
import app.locations2.LocationsViewModel;
import app.locations2.LocationsViewModelFactory;
import app.locations2.WelsaZaLocationsActions;
import app.locations2.WelsaZaLocationsFragment;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweform.ViewWelsaZaActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.RegistryListActivity;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the GPS map of registry forms and routes the fragment's selections to the form list or to
 * a single form, tracking the title, subtitle and map-visible state for it.
 */
public class WelsaZaLocationsActivity
        extends AppCompatActivity
        implements EnabledListener, WelsaZaLocationsActions {

    private String subtitle;
    private SessionPreferences prefs;
    private LocationsViewModel viewModel;
    private RegistryDefinition registry;
    private String projectId;
    private boolean mapVisible;

    public RegistryDefinition getRegistry() {
        // Falls back to the last registry held in the field when no registry is selected or the
        // lookup returns null, so callers can still get null before any lookup has succeeded.
        if (this.prefs.getSelectedRegistryId() != null) {
            RegistryDefinition registry = this.viewModel.getProjectSettings(prefs.getSelectedRegistryId());
            if (registry != null) {
                this.registry = registry;
            }
        }
        return registry;
    }


    @Override
    public void onFormsSelected(List<WelsaZa> formCriteriaList) {
        Intent i = new Intent(this, RegistryListActivity.class);
        i.putExtra("REGISTRY", this.getRegistry());
        i.putExtra("PROJECT_ID", this.projectId);
        // The list is cast to Serializable so it can go in the extra; the list passed in must
        // therefore be a Serializable implementation.
        i.putExtra("REGISTRY_FORM_LIST_FROM_PINPOINT", (Serializable) formCriteriaList);
        i.putExtra("IS_GPS_LIST", true);
        // Request code 0 marks a return from the form list; onActivityResult keeps the activity
        // open for 0 and 1 only.
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

    }

    @Override
    public void setTitle4(String title) {
        setTitle(title);
    }

    @Override
    public boolean isEnabled() {
        return mapVisible;
    }

    @Override
    public void setInfoVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
        // The container may hold some other fragment or none at all, so the buttons are updated
        // only when it is the locations fragment.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag != null
                && frag.getClass().equals(WelsaZaLocationsFragment.class)) {
            WelsaZaLocationsFragment FormLocations = (WelsaZaLocationsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            if (FormLocations != null) {

                FormLocations.setButtonsVisible(mapVisible);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Any request code other than 0 (form list) or 1 (single form) closes this screen,
        // whatever the result code.
        if (requestCode != 0 && requestCode != 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new SessionPreferences(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_registry_form_locations);
        this.projectId = getIntent().getStringExtra("PROJECT_ID");

        // initialise viewmodel
        LocationsViewModelFactory factory = ViewModelFactories.createDefectViewModel(this);
        viewModel = new ViewModelProvider(this, factory).get(LocationsViewModel.class);


        // On a restore the fragment manager recreates the fragment itself; adding it again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            WelsaZaLocationsFragment.newInstance(projectId),
                            "WelsaZaLocationsFragment")
                    .commitNow();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            returnValue = true;
            // This pops straight to the superclass so the home button and the back key share one
            // exit, each followed by the same slide-out animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
        return returnValue;
    }

    @Override
    public String getLocationLabel() {
        return subtitle;
    }


    @Override
    public void openForm(WelsaZa form) {

        Intent intent = new Intent(this,
                ViewWelsaZaActivity.class);

        intent.putExtra("PROJECT_ID", form.getProjectId());
        RegistryDefinition registry = this.getRegistry();
        intent.putExtra("REGISTRY", registry);

        intent.putExtra("REGISTRY_FORM", form);

        // get the long title for the registry
        if (registry != null) {
            String longTitleFieldId = registry.getLongTitleFieldId();

            // The map is keyed by form row id; a form with no entry, or a null field string, is
            // opened with no LONG_TITLE extra.
            Map<Long, WelsaZaField> longTitleFields = viewModel.getGpsLocations(this.projectId, longTitleFieldId);

            if (longTitleFields.containsKey(form.getRowId())) {
                WelsaZaField longTitleField = longTitleFields.get(form.getRowId());
                if (longTitleField != null && longTitleField.getFieldString() != null) {
                    intent.putExtra("LONG_TITLE", longTitleField.getFieldString());
                }
            }
        }

        // Request code 1 marks a return from a single form and keeps this screen open.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void setSelectedTitle(String subtitle) {
        this.subtitle = subtitle;
    }


}
