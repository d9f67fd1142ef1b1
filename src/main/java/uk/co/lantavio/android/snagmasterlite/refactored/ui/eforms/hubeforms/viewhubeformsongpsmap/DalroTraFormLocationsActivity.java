/*
 * Hosts a locations fragment for one project and turns the fragment's callbacks into navigation.
 * When the fragment reports a list of located forms, the activity opens DalroTraListActivity with
 * that list. When it reports one form, it opens ViewDalroTraFormActivity with the form and, if
 * found, the form's long title. Both paths first resolve the form settings through loadWelsaZa,
 * which reads the selected id from SessionPreferences and asks FormLocationsViewModel; nothing is
 * launched while no settings have been found. The project id travels through the launch intent and
 * the saved state bundle, and the fragment is added only on a fresh start.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformsongpsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.ActionBar;
import base.HostActivity;

import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.dalrotra.locations.FormLocationsViewModel;
import app.dalrotra.locations.FormLocationsViewModelFactory;
import app.dalrotra.locations.DalroTraFormLocationsActions;
import app.dalrotra.locations.DalroTraFormLocationsFragment;
import app.form2.ProjectForm;
import app.injection.ViewModelFactories;
import app.listeners.EnabledListener;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeform.ViewDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.DalroTraListActivity;

public class DalroTraFormLocationsActivity extends HostActivity implements EnabledListener, DalroTraFormLocationsActions {
    private String projectId;
    private String subtitle;
    /**
     * Last settings found by loadWelsaZa. The value is kept between calls, so a lookup that fails
     * leaves the earlier value in place.
     */
    private ProjectForm welsaZa;
    private SessionPreferences session;
    /**
     * Stored by setInfoVisible and reported back unchanged by isEnabled.
     */
    private boolean busy;

    private FormLocationsViewModel viewModel;

    private static final String TAG = "DalroTraFormLocationsActivity";


    /**
     * Returns the settings for projectId and the session's selected id. When no id is selected or
     * the view model returns null, it returns the previously cached value instead, so the result
     * is null only while no lookup has ever succeeded.
     */
    public ProjectForm loadWelsaZa(String projectId) {
        if (session.getSelectedDalroTraId() != null) {
            ProjectForm selectedRegistry = viewModel.getSettings(projectId, session.getSelectedDalroTraId());
            if (selectedRegistry != null) {
                welsaZa = selectedRegistry;
            }
        }
        return welsaZa;
    }

    @Override
    public void onFormLocationsLoaded(List<WelsaZa> locations) {
        if (loadWelsaZa(projectId) != null) {

            Intent intent = new Intent(DalroTraFormLocationsActivity.this, DalroTraListActivity.class);
            // This calls loadWelsaZa a second time, so the settings are looked up again
            // rather than reusing the value from the check above.
            intent.putExtra("HUB_REGISTRY", loadWelsaZa(projectId));
            intent.putExtra("PROJECT_ID", projectId);
            intent.putExtra("IS_GPS_LIST", true);
            // The cast to Serializable fails at runtime if the list implementation does not
            // implement Serializable.
            intent.putExtra("HUB_REGISTRY_FORM_LIST_FROM_PINPOINT", (Serializable) locations);
            // Request code 0 lets onActivityResult recognise the return from this launch and keep
            // the activity open.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    @Override
    public void onFormLocationSelected(WelsaZa form) {
        if (loadWelsaZa(form.getProjectId()) != null) {
            Intent intent = new Intent(DalroTraFormLocationsActivity.this, ViewDalroTraFormActivity.class);
            intent.putExtra("PROJECT_ID", form.getProjectId());
            // welsaZa cannot be null here, because the check above returned it non-null.
            String longTitleFieldId = welsaZa.getLongTitleFieldId();
            intent.putExtra("HUB_REGISTRY", welsaZa);
            intent.putExtra("HUB_REGISTRY_FORM", form);

            // Maps form ids to their long-title field values. LONG_TITLE is added only when this
            // form has an entry holding a string, so the receiving screen can get the intent
            // without it.
            Map<Long, WelsaZaField> map = viewModel.getLocations(form.getProjectId(), longTitleFieldId);
            if (map.containsKey(form.getId())) {
                WelsaZaField field = map.get(form.getId());
                if (field != null && field.getStringValue() != null) {
                    intent.putExtra("LONG_TITLE", field.getStringValue());
                }
            }

            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    @Override
    public void setTitle3(String title) {
        setTitle(title);
    }

    @Override
    public boolean isEnabled() {
        // Returns whatever setInfoVisible last stored, which is false before its first call.
        return busy;
    }

    /**
     * The flag is stored even when no locations fragment is showing. The GPS buttons are only
     * updated when the container holds exactly DalroTraFormLocationsFragment, not a subclass.
     */
    @Override
    public void setInfoVisible(boolean busy) {
        this.busy = busy;
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (existingFragment != null) {
            if (existingFragment.getClass().equals(DalroTraFormLocationsFragment.class)) {
                // The exact-class check above ensures this cast succeeds.
                DalroTraFormLocationsFragment registryListFragment = (DalroTraFormLocationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (registryListFragment != null) {
                    registryListFragment.setGpsButtonsVisible(busy);
                }
            }
        }
    }

    /**
     * Returning from a launched activity.  Finishes on unknown request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Codes 0 and 1, the only codes the two launch methods use, reach the same break and keep
        // this activity open; any other code closes it.
        switch (requestCode) {
            case 0:
                // Activity result from DalroTraListActivity
            case 1:
                // Activity result from ViewDalroTraFormActivity
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * User has pressed back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Set up the app bar, retrieve project id and add the locations fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        session = new SessionPreferences(DalroTraFormLocationsActivity.this);
        setContentView(R.layout.activity_hub_registry_form_locations);

        if (savedInstanceState != null) {
            // After recreation the id comes from the bundle written in onSaveInstanceState, not
            // from the launch intent.
            projectId = savedInstanceState.getString("PROJECT_ID");
        } else {
            projectId = getIntent().getStringExtra("PROJECT_ID");
        }

        FormLocationsViewModelFactory factory = ViewModelFactories.createDrawingViewModel(this);
        // The provider returns the same view model instance for this activity across configuration
        // changes.
        viewModel = new ViewModelProvider(this, factory).get(FormLocationsViewModel.class);

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a duplicate; commitNow makes the fragment present before onCreate returns.
        if (savedInstanceState == null) {
            // Add fragment to layout
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, DalroTraFormLocationsFragment.newInstance(projectId), "DalroTraFormLocationsFragment").commitNow();
        }
    }

    /**
     * Pressing back button in app bar.  Return to previous activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                result = true;
                // Calls the superclass directly, so this class's own onBackPressed override is
                // skipped and its exit animation is repeated here. Other menu items return false
                // and are left to the framework.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
            }
        }
        return result;
    }

    /**
     * Save project id.
     *
     * @param savedInstanceState The saved bundle
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putSerializable("PROJECT_ID", projectId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public String getLocationLabel() {
        // Returns the text last passed to setSelectedTitle, or null if none has been set.
        return subtitle;
    }

    @Override
    public void setSelectedTitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
