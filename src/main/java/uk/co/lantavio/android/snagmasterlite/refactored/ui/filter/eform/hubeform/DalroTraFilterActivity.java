/*
 * Hosts the hub filter screen, whose fragment lists a manager row, a status row and a recipients
 * row. The activity implements the LifecycleView callbacks that the fragment calls when a row is
 * tapped. Each callback starts a sub-filter activity for a result and forwards the PROJECT_ID and
 * FLOORPLAN extras from this activity's own intent. The request codes are 0 for originator, 1 for
 * status and 2 for recipients. When a sub-filter finishes with RESULT_OK, or the reset menu item
 * is chosen, the fragment is re-populated so its rows show the stored selections.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import base.HostActivity;

import app.listeners.LifecycleView;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformoriginatorfilter.DalroTraOriginatorFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformrecipientsfilter.DalroTraRecipientsFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformstatusfilter.DalroTraStatusFilterActivity;

import app.util.FilterLabels;

public class DalroTraFilterActivity extends HostActivity implements LifecycleView {

    /**
     * Looks the fragment up by its layout id and does nothing when it is not attached, so calling
     * this before the layout holds the fragment is harmless.
     */
    private void refreshFilterFragment() {
        DalroTraFilterFragment mFragment = (DalroTraFilterFragment) getSupportFragmentManager().
                findFragmentById(R.id.registry_filter_fragment);
        if (mFragment != null) {
            mFragment.populateAdapter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The slide-back animation runs for any result from the three sub-filters, including a
        // cancel. Only RESULT_OK, which the sub-filter fragments set after storing a selection,
        // triggers a refresh.
        super.onActivityResult(requestCode, resultCode, data);
        //request codes of the status, manager and recipients filters
        if (requestCode == 1
                || requestCode == 0
                || requestCode == 2) {
            //slide back from the sub filter
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            if (resultCode == Activity.RESULT_OK) {
                //called from sub activity
                refreshFilterFragment();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_registry_filter);
        if (getSupportActionBar() != null) {
            // The Up arrow enabled here is handled in onOptionsItemSelected as a plain back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate menu items
        getMenuInflater().inflate(R.menu.activity_filter, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get selected menu item
        int menuItemId = item.getItemId();
        //if reset then call to reset filters to default
        if (menuItemId == R.id.action_reset) {
            // Stored filter values go back to their defaults first, so the refresh that follows
            // shows the defaults; returning true marks the event as consumed.
            FilterLabels.resetFilters(this);
            refreshFilterFragment();
            return true;
        } else if (menuItemId == android.R.id.home) {
            //up button
            super.onBackPressed();
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            return true;
        }
        // Returning false leaves unknown items to other handlers.
        return false;
    }

    @Override
    public void openRecipientsFilter() {
        Intent intent = new Intent(this, DalroTraRecipientsFilterActivity.class);
        // The extras are passed through so the sub-filter fragments can read the project id and
        // optional floor plan from their own intent; a missing FLOORPLAN extra is forwarded as
        // null.
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra(
                "PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        // Request code 2 must match the check in onActivityResult so the list refreshes after
        // recipients change.
        startActivityForResult(intent, 2);
        // Called after the start so the new screen slides in from the right; onActivityResult
        // reverses it on return.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openStatusFilter() {
        Intent intent = new Intent(this, DalroTraStatusFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra(
                "PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        // Request code 1 identifies the status filter in onActivityResult.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openOriginatorFilter() {
        Intent intent = new Intent(this, DalroTraOriginatorFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra(
                "PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        // Request code 0 identifies the originator (manager) filter in onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
