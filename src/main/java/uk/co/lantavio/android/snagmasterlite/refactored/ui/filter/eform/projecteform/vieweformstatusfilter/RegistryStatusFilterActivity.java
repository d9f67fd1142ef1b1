package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.eform.projecteform.vieweformstatusfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;


import uk.co.lantavio.android.snagmasterlite.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;


    public class RegistryStatusFilterActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_status_filter);
            // The action bar may be absent, depending on the theme, so it is checked before use.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = false;

            int itemID = item.getItemId();
            // Only the home (up) button is consumed. All other items return false, so they pass on
            // to the default handling.
            if (itemID == android.R.id.home) {
                handled = true;
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // CLEAR_TOP together with SINGLE_TOP brings back the existing parent instance
                    // instead of stacking a new one on top. If no up intent is found, the event is
                    // still reported as handled and nothing happens.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
            return handled;
        }
    }
