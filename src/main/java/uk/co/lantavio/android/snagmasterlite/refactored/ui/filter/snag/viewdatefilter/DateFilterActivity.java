/*
 * Hosts the date filter screen: it inflates the layout that holds the filter fragment and turns
 * the action bar's up arrow into a back press.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewdatefilter;

import android.os.Bundle;
import android.view.MenuItem;

import base.HostActivity;
import uk.co.lantavio.android.snagmasterlite.R;

public class DateFilterActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_filter);

        // The action bar can be absent, for example under a theme without one, so the up arrow is
        // only enabled when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean handled = false;

        int id = menuItem.getItemId();

        // Only the home (up) item is handled here. Any other item is reported as unhandled by
        // returning false.
        if (id == android.R.id.home) {

            handled = true;
            DateFilterActivity.super.onBackPressed();
        }

        return handled;
    }
}
