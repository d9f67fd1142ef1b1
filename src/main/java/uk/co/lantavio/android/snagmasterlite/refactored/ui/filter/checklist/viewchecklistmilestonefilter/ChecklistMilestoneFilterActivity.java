package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistmilestonefilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.AppCompatActivity;


/**
 * Hosts the milestone filter screen; the list itself is built by ChecklistMilestoneFilterFragment
 * from the inflated layout.
 */
public class ChecklistMilestoneFilterActivity extends AppCompatActivity {

    /**
     * Inflates fragment layout, sets up toolbar navigation, and initializes milestone filtering UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_milestone_filter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handles navigation when the Up button is pressed.
     * If a parent activity is defined, navigates back to it.
     *
     * @param item selected toolbar item
     * @return true if action handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // CLEAR_TOP with SINGLE_TOP brings an existing parent instance back to the top
                // instead of stacking a new copy on it.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            // The home press is reported as handled even when no up intent exists, so nothing else
            // reacts to it.
            return true;
        }
        return false;
    }
}
