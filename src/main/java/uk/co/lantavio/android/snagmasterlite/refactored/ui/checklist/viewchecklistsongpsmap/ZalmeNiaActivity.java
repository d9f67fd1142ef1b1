package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistsongpsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import app.listeners.EnabledListener;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklist.AddNewChecklistActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist.ChecklistListActivity;
import zalmenia.ZalmeNiaActions;
import zalmenia.ZalmeNiaFragment;

/**
 * Hosts the GPS map of checklists (the fragment reads IS_CHECKLIST_LIST, LOCATION and
 * CHECKLIST_FOR_GPS_MAPPING from this screen's intent) and opens the checklists picked on it.
 */
public class ZalmeNiaActivity extends AppCompatActivity implements ZalmeNiaActions, EnabledListener {

    private String selectedTitle;
    private boolean infoVisible;

    /**
     * The configuration of the checklist type an inspection belongs to.
     */
    private Checklist getChecklistConfig(Inspection inspection) {
        return new RegistryDatabase(this).getChecklistConfig(inspection.getProjectId(), inspection.getChecklistId());
    }

    @Override
    public void onChecklistSelected(Inspection item) {
        Intent intent = new Intent(this, AddNewChecklistActivity.class);
        intent.putExtra("CHECKLIST", item);
        intent.putExtra("CHECKLIST_NAME", getChecklistConfig(item).getChecklistName());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onItemsSelected(List<Inspection> items) {
        Checklist config = getChecklistConfig(items.get(0));
        Intent intent = new Intent(this, ChecklistListActivity.class);
        intent.putExtra("CHECKLIST_LIST_FROM_PINPOINT", (Serializable) items);
        intent.putExtra("CHECKLIST_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_CONFIG", config);
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void setTitle2(String title) {
        setTitle(title);
    }

    @Override
    public String getLocationLabel() {
        return selectedTitle;
    }

    @Override
    public boolean isEnabled() {
        return infoVisible;
    }

    @Override
    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ZalmeNiaFragment");
        if (fragment != null) {
            ((ZalmeNiaFragment) fragment).setButtonsVisible(visible);
        }
    }

    @Override
    public void setSelectedTitle(String title) {
        selectedTitle = title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_checklist_locations);

        // After a restore the fragment manager puts the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ZalmeNiaFragment.newInstance(), "ZalmeNiaFragment")
                    .commitNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            return true;
        }
        return false;
    }
}
