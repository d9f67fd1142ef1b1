package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.checklist.viewchecklistoriginatorfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.AppCompatActivity;


/**
 * Hosts the originator filter screen; the list itself is built by
 * ChecklistOriginatorFilterFragment.
 */
public class ChecklistOriginatorFilterActivity extends AppCompatActivity {

    /**
     * Inflates fragment layout, sets up toolbar navigation, and initializes originator filtering UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_originator_filter);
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
                // instead of creating a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            // The home press is consumed even when no up intent is found.
            return true;
        }
        return false;
    }
}
