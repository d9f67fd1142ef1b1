package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.viewsnagslistsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Settings screen hosting the group-by and sort-by options list, with an Up button that returns to
 * the declared parent activity.
 */
public class NorbenixListSettingsActivity extends AppCompatActivity {

    /**
     * Creates the activity
     * @param savedInstanceState is the bundle used to restore an instance of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norbenix_list_settings);

        // The action bar is null when the theme has no action bar, so the Up arrow is only enabled
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handle back button in the toolbar
     *
     * @param item is the menu item selected
     * @return true if the home button was selected
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumed = id == android.R.id.home;
        if (consumed) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance instead of stacking
                // a new one; with no declared parent the Up press is still consumed but nothing
                // happens.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        return consumed;
    }
}
