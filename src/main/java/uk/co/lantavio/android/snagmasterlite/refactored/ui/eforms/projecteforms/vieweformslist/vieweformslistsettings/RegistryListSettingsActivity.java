/*
 * Shows the list settings layout in an activity whose action bar home button navigates up to the
 * parent activity. Up navigation brings an existing parent to the front instead of stacking a new
 * one.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.vieweformslist.vieweformslistsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.AppCompatActivity;


/**
 * An activity presenting a set of settings for the items view/sort menu.
 *
 */
public class RegistryListSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_list_settings);
        if (getSupportActionBar() != null) {
            // show the home button as up navigation
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // CLEAR_TOP with SINGLE_TOP removes the activities above the parent and delivers
                // the intent to the existing parent instance instead of recreating it.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            // The home button is consumed even when no parent activity is declared, and any other
            // menu item is left unhandled.
            return true;
        }
        return false;
    }
}
