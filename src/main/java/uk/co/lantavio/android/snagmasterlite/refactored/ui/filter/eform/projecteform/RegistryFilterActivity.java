/*
 * Hosts the registry filter summary and opens a separate screen for each of the manager, status
 * and recipients filters, handing on the PROJECT_ID and FLOORPLAN extras it was started with. The
 * fragment calls the LifecycleView methods, and each one starts a child screen for a result under
 * its own request code. When a child returns RESULT_OK, or the reset action clears the filters,
 * the fragment is asked to rebuild its options so the summary matches SessionPreferences.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FilterLabels;

import app.listeners.LifecycleView;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformoriginatorfilter.RegistryOriginatorFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformrecipientsfilter.RegistryRecipientsFilterActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformstatusfilter.RegistryStatusFilterActivity;

public class RegistryFilterActivity extends AppCompatActivity implements LifecycleView
{
    /**
     * Looks up the summary fragment by its layout id and reloads it; if no fragment is found there
     * is nothing to refresh.
     */
    private void refreshFilterFragment()
    {
        RegistryFilterFragment fragment = (RegistryFilterFragment) getSupportFragmentManager().findFragmentById(R.id.registry_filter_fragment);
        if (fragment != null)
        {
            fragment.loadFilterOptions();
        }
    }

    @Override
    public void openOriginatorFilter()
    {
        Intent intent = new Intent(this, RegistryOriginatorFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        // Request code 0 marks the originator screen; status uses 1 and recipients 2, and
        // onActivityResult accepts exactly these three.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openRecipientsFilter()
    {
        Intent intent = new Intent(this, RegistryRecipientsFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openStatusFilter()
    {
        Intent intent = new Intent(this, RegistryStatusFilterActivity.class);
        intent.putExtra("PROJECT_ID", getIntent().getStringExtra("PROJECT_ID"));
        intent.putExtra("FLOORPLAN", getIntent().getSerializableExtra("FLOORPLAN"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The reverse slide plays for any of the three children, even when the user backed out;
        // only RESULT_OK triggers a reload.
        if (requestCode == 1 || requestCode == 2 || requestCode == 0)
        {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            if (resultCode == RESULT_OK)
            {
                refreshFilterFragment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_filter);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_reset)
        {
            // Reset clears the saved filters and refreshes at once, since no child screen returns
            // to trigger a reload.
            FilterLabels.resetFilters(this);
            refreshFilterFragment();
            return true;
        }
        else if (id == android.R.id.home)
        {
            // Up behaves like back here, returning to whatever screen started this one.
            super.onBackPressed();
            return true;
        }
        return false;
    }
}
