/*
 * Hosts the category-2 filter screen: onCreate inflates its layout and shows the up arrow if there
 * is an action bar, and onOptionsItemSelected sends a tap on that arrow up to the parent activity.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory2filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/** Filter Category 2 host activity */
public class Category2FilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category2_filter);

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

            status = true;

            // getParentActivityIntent gives null when no parent is declared; the tap is then still
            // reported as handled, without navigating.
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            if (upIntent != null) {

                // Up intent needs activity destination flags
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The flags make navigation return to an existing parent instance instead of
                // creating another.
                NavUtils.navigateUpTo(this, upIntent);
            }
        }

        return status;
    }
}
