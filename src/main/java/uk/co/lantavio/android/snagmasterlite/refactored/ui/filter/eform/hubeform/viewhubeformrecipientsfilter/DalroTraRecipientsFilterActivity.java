/*
 * Hosts the recipients sub-filter screen by inflating its layout with an Up arrow. Up goes to the
 * declared parent activity with CLEAR_TOP and SINGLE_TOP, so an existing parent instance is
 * brought forward instead of a new copy being stacked. When no parent is declared, nothing
 * happens, but Home is still reported as handled.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformrecipientsfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import uk.co.lantavio.android.snagmasterlite.R;

import base.HostActivity;

import androidx.core.app.NavUtils;

public class DalroTraRecipientsFilterActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_recipients_filter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get selected menu item
        boolean result = false;
        int menuItemId = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (menuItemId == android.R.id.home) {
            // Set before the parent lookup, so Home is consumed even when the parent intent is
            // null.
            result = true;
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }

        }
        return result;
    }
}
