/*
 * Shows the NCR status filter screen by placing an NcrFilterFragment into the layout's container
 * view.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.viewncrstatusfilter;

import android.os.Bundle;

import app.ncr.filter2.NcrFilterFragment;


import uk.co.lantavio.android.snagmasterlite.R;
import androidx.appcompat.app.AppCompatActivity;

public class NcrStatusFilterActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncr_status_filter);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one it already holds.
        if (savedInstanceState == null) {
            NcrFilterFragment fragment = NcrFilterFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow();
        }
    }


}
