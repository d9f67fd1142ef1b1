/*
 * Hosts the category filter screen: onCreate inflates its layout and, when an action bar exists,
 * shows the up arrow, and onOptionsItemSelected turns a tap on that arrow into up navigation to
 * the parent activity.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagcategory1filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class CategoryFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_filter);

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

            // The home item counts as handled even when no parent intent is found; every other
            // item returns false.
            status = true;

            Intent upIntent = NavUtils.getParentActivityIntent(this);

            if (upIntent != null) {

                // Up intent needs activity destination flags
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance rather than
                // stacking a new one on top of it.
                NavUtils.navigateUpTo(this, upIntent);
            }
        }

        return status;
    }

}
