/*
 * Shows the activity_webview layout and makes the action bar's home button behave like Back.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.webview;

import android.os.Bundle;
import android.view.MenuItem;

import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

public class WebViewActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The action bar is null when the theme supplies none, so the home button is set only when
        // one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return false;
    }
}
