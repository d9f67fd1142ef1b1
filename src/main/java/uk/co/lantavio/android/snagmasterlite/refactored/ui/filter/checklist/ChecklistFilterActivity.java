package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.listeners.RefreshView;
import app.prefs.SessionPreferences;
import app.util.FilterLabels;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistmilestonefilter.ChecklistMilestoneFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistoriginatorfilter.ChecklistOriginatorFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistsubcontractorfilter.ChecklistSubcontractorFilterActivity;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the checklist filter list and opens a sub-screen for each of manager, subcontractor and
 * milestone. The choices are stored in session preferences, and the list is redrawn from them.
 */
public class ChecklistFilterActivity
        extends AppCompatActivity
        implements RefreshView {

    private SessionPreferences prefs;

    private void refreshFilterFragment() {
        ChecklistFilterFragment filterFragment = (ChecklistFilterFragment) getSupportFragmentManager().findFragmentById(R.id.checklist_filter_fragment);
        if (filterFragment != null) {
            filterFragment.populateFilters();
        }
    }

    @Override
    public void setMyItemsOnly(boolean isChecked) {
        // When my-items-only is set, the originator filter becomes the current user; when it is
        // cleared, that filter is set back to none.
        prefs.setMyItemsOnly(isChecked);
        if (isChecked) {
            prefs.setSelectedOriginator(prefs.getCurrentUserFullName());
        } else {
            prefs.setSelectedOriginator(null);
        }
        refreshFilterFragment();
    }

    @Override
    public void openMilestoneFilter() {
        Intent intent = new Intent(this, ChecklistMilestoneFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        // Each sub-filter screen receives the same project id and floorplan extras that this
        // screen was started with.
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openOriginatorFilter() {
        Intent intent = new Intent(this,
                ChecklistOriginatorFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        // Request codes: 0 for originator, 1 for subcontractor, 2 for milestone. onActivityResult
        // must list all three.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openSubcontractorFilter() {
        Intent intent = new Intent(this, ChecklistSubcontractorFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || requestCode == 2 || requestCode == 1) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            // The list is redrawn only when a sub-screen returns RESULT_OK; a cancelled screen
            // leaves it as it is.
            if (resultCode == Activity.RESULT_OK) {
                refreshFilterFragment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_filter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        prefs = new SessionPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reset) {
            // A reset changes the stored preferences, so the list is rebuilt to show the cleared
            // values.
            FilterLabels.resetFilters(this);
            refreshFilterFragment();
            return true;
        } else if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void setReadyToComplete(boolean isChecked) {
        // This does not refresh the list, unlike setMyItemsOnly; the checkbox already shows the
        // new state.
        prefs.setReadyToComplete(isChecked);

    }
}
