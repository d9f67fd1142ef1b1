/*
 * Hosts the checklist filter screen: onCreate inflates its layout and enables the up arrow when an
 * action bar is present, and onOptionsItemSelected maps a tap on that arrow to up navigation to
 * the parent activity.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagchecklistfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/** Filter norbenix by checklist
 * Host activity
 */
public class SnagChecklistFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snag_checklist_filter);

        if(getSupportActionBar() != null) {

            // Display home as up enabled
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean status = false;
        // Check for home back button
        if (menuItem.getItemId() == android.R.id.home) {

            // Any home tap returns true, whether or not a parent intent is found; other items
            // return false.
            status = true;

            Intent upIntent = NavUtils.getParentActivityIntent(this);

            if (upIntent != null) {

                // Up intent needs activity destination flags
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With CLEAR_TOP and SINGLE_TOP, the existing parent instance is reused rather
                // than a fresh one being pushed.
                NavUtils.navigateUpTo(this, upIntent);
            }
        }

        return status;
    }
}
