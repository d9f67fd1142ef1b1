/*
 * Hosts the recipient filter screen by inflating its layout and enabling the action bar's Up
 * button. Pressing Up navigates to the parent activity declared for this one.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.snag.viewsnagrecipientsfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class RecipientsFilterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snag_recipients_filter);

        ActionBar actionBar = getSupportActionBar();

        // The action bar may be missing under some themes, so the Up button is only turned on when
        // it exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                // When no parent activity is declared this is null; the Up press is still reported
                // as handled, but no navigation happens.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // The flags reuse a parent instance already on the back stack and clear
                    // everything above it.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
        }

        return handled;
    }
}
