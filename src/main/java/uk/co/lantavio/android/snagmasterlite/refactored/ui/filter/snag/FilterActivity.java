/*
 * Hosts the snag filter screen and acts as the FilterActionListener for the FilterFragment it
 * finds under the id filterFragment. Toggle callbacks write a flag into SessionPreferences and
 * then rebuild the fragment's rows. Open callbacks launch a sub-filter activity under a request
 * code, copying PROJECT_ID and FLOORPLAN from this activity's own intent. When a sub-filter
 * returns RESULT_OK, onActivityResult rebuilds the fragment so the new selection shows. The reset
 * menu action clears the stored filters and rebuilds the rows the same way.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import listeners.FilterActionListener;

import app.prefs.SessionPreferences;

import app.util.FilterLabels;


import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewdatefilter.DateFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory1filter.CategoryFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory2filter.Category2FilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagchecklistfilter.SnagChecklistFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagoriginatorfilter.OriginatorFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagrecipientsfilter.RecipientsFilterActivity;
import androidx.appcompat.app.AppCompatActivity;

public class FilterActivity extends AppCompatActivity implements FilterActionListener
{

    /**
     * The toggle callbacks write flags here, and the fragment reads them through its own
     * SessionPreferences instance when it rebuilds.
     */
    private SessionPreferences filterState;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        filterState = new SessionPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Reset clears the stored filters through FilterLabels and then rebuilds the rows so they
        // show the cleared values at once. If the fragment lookup returns null, only the stored
        // filters change.
        if (item.getItemId() == R.id.action_reset) {
            FilterLabels.resetFilters(this);

            FilterFragment fragment = (FilterFragment) getSupportFragmentManager().findFragmentById(
                    R.id.filterFragment);
            if (fragment != null) {
                fragment.rebuildItems();
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back here rather than navigating to a parent activity.
            super.onBackPressed();
            return true;
        }

        // Returning false leaves any other menu item to default handling.
        return false;
    }

    /**
     * This always returns true, so the fragment's Client Items and category sections depend only
     * on the fragment's other checks.
     */
    @Override
    public boolean isCategoryFilterEnabled()
    {
        return true;
    }

    /**
     * This only ever sets the flag to true. The fragment calls it only while the flag is off, and
     * the fragment clears the flag itself.
     */
    @Override
    public void onClientItemsSelected()
    {
        filterState.setIsClientItems(true);
        FilterFragment fragment = (FilterFragment) getSupportFragmentManager().findFragmentById(
                R.id.filterFragment);
        if (fragment != null) {
            fragment.rebuildItems();
        }
    }

    /**
     * This also only sets the flag to true. The fragment calls it only while the checkbox flag is
     * off and turns the flag off itself.
     */
    @Override
    public void onChecklistNorbenixOnlyChanged()
    {
        filterState.setChecklistNorbenixOnly(true);
        FilterFragment fragment = (FilterFragment) getSupportFragmentManager().findFragmentById(
                R.id.filterFragment);
        if (fragment != null) {
            fragment.rebuildItems();
        }
    }

    @Override
    public void openManagerFilter()
    {
        // Every open method copies PROJECT_ID and FLOORPLAN from this activity's intent. The
        // request codes are 0 for manager, 1 for both category screens, 2 for recipients, 3 for
        // due dates and 4 for checklist, and onActivityResult branches on these codes.
        Intent intent = new Intent(this, OriginatorFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        startActivityForResult(intent, 0);
        // The new screen slides in from the right, and onActivityResult plays the mirror pair of
        // animations on return.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openRecipientsFilter()
    {
        Intent intent = new Intent(this, RecipientsFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openChecklistFilter()
    {
        Intent intent = new Intent(this, SnagChecklistFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openCategory2Filter()
    {
        Intent intent = new Intent(this, Category2FilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN",
                getIntent().getSerializableExtra("FLOORPLAN"));
        // Category 2 shares request code 1 with the first category screen, so both are handled by
        // the same branch of onActivityResult.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openCategoryFilter()
    {
        Intent intent = new Intent(this, CategoryFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openLocationsFilter()
    {
        // This opens DateFilterActivity with FILTER_SECTION set to LOCATIONS. The fragment calls
        // it for its Due Dates row.
        Intent intent = new Intent(this, DateFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FILTER_SECTION", "LOCATIONS");
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra(
                "FLOORPLAN"));
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch for codes 0 to 4 plays the reverse slide whatever the result, but rebuilds
        // only on RESULT_OK, so a cancelled sub-filter leaves the rows as they were. Other request
        // codes do nothing here beyond the super call.
        if (requestCode == 0) {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            if (resultCode == RESULT_OK) {

                FilterFragment fragment = (FilterFragment) getSupportFragmentManager()
                        .findFragmentById(
                                R.id.filterFragment);
                if (fragment != null) {
                    fragment.rebuildItems();
                }
            }
        } else if (requestCode == 1) {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            if (resultCode == RESULT_OK) {

                FilterFragment fragment = (FilterFragment) getSupportFragmentManager()
                        .findFragmentById(
                                R.id.filterFragment);
                if (fragment != null) {
                    fragment.rebuildItems();
                }
            }
        } else if (requestCode == 2) {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            if (resultCode == RESULT_OK) {

                FilterFragment fragment = (FilterFragment) getSupportFragmentManager()
                        .findFragmentById(
                                R.id.filterFragment);
                if (fragment != null) {
                    fragment.rebuildItems();
                }
            }
        } else if (requestCode == 3) {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            if (resultCode == RESULT_OK) {

                FilterFragment fragment = (FilterFragment) getSupportFragmentManager()
                        .findFragmentById(
                                R.id.filterFragment);
                if (fragment != null) {
                    fragment.rebuildItems();
                }
            }
        } else if (requestCode == 4) {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            if (resultCode == RESULT_OK) {

                FilterFragment fragment = (FilterFragment) getSupportFragmentManager()
                        .findFragmentById(
                                R.id.filterFragment);
                if (fragment != null) {
                    fragment.rebuildItems();
                }
            }
        }
    }
}
