package uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Full-screen viewer for an image, with Up navigation to the declared parent activity.
 */
public class VrImageViewActivity extends AppCompatActivity {

    /**
     * Creates the activity
     *
     * @param savedInstanceState is the bundle used to restore an instance of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_imaging_view);

        // The Up arrow is only enabled when the theme provides an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handle back button in the toolbar
     *
     * @param menuItem is the menu item selected
     * @return true if the home button was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        boolean consume = id == android.R.id.home;
        if (consume) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // This reuses an existing parent instance; when no parent is declared, the press
                // is consumed with no navigation.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }

        }
        return consume;
    }
}
