/*
 * Hosts the manager filter screen by inflating its layout, which holds the fragment that lists
 * managers, and shows an up arrow when an action bar exists. Up returns to the declared parent
 * screen.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformoriginatorfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryOriginatorFilterActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_originator_filter);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null)
            {
                // These flags bring back the existing parent instance instead of creating a new
                // one; with no parent declared, the event is still consumed and nothing happens.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        }
        return false;
    }
}
