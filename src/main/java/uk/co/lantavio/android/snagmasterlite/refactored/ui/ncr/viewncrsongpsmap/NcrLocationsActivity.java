package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrsongpsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

import app.listeners.EnabledListener;
import app.locations.NcrLocationsActions;
import app.locations.NcrLocationsFragment;
import app.ncr2.Ncr;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncr.ViewNcrActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrslist.NcrListActivity;

/**
 * Hosts the GPS map of NCRs (the fragment reads IS_NCR_LIST, IS_NCR, NCR_ITEM, LOCATION and
 * NCR_ITEMS_FOR_GPS_MAPPING from this screen's intent) and opens the NCRs picked on it.
 */
public class NcrLocationsActivity extends AppCompatActivity implements NcrLocationsActions, EnabledListener {

    private String projectId;
    private String selectedTitle;
    private boolean infoVisible;

    @Override
    public void showNcrLocations(List<Ncr> ncrs) {
        Intent intent = new Intent(this, NcrListActivity.class);
        intent.putExtra("PROJECT_ID", projectId);
        intent.putExtra("NCR_ITEMS_FROM_PINPOINT", (Serializable) ncrs);
        intent.putExtra("IS_GPS_LIST", true);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void onNcrSelected(Ncr ncr) {
        Intent intent = new Intent(this, ViewNcrActivity.class);
        intent.putExtra("NCR_ITEM", ncr);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void setTitle5(String title) {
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
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NcrLocationsFragment");
        if (fragment != null) {
            ((NcrLocationsFragment) fragment).setDirectionButtonsVisible(visible);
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
        setContentView(R.layout.activity_ncr_locations);
        projectId = getIntent().getStringExtra("PROJECT_ID");

        // After a restore the fragment manager puts the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, NcrLocationsFragment.newInstance(projectId), "NcrLocationsFragment")
                    .commitNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return false;
    }
}
