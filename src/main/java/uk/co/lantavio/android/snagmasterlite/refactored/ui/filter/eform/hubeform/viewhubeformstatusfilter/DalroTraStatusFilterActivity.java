/*
 * Hosts the status filter screen by inflating its layout, which holds the fragment that does the
 * work, and shows an up arrow when an action bar exists. Pressing up returns to the declared
 * parent screen.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.hubeform.viewhubeformstatusfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class DalroTraStatusFilterActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_status_filter);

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
                // Clearing the top and reusing a single top instance brings back the existing
                // parent rather than stacking a new copy.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        }
        return false;
    }
}
