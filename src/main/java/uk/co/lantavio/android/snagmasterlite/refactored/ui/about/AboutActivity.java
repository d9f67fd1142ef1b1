/*
 * Shows the about fragment inside the container of this screen's layout, and turns the back button
 * into a no-op.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.about;

import android.os.Bundle;

import app.about.AboutFragment;
import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

public class AboutActivity extends HostActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		// After the screen is recreated, the fragment manager restores the fragment itself. Adding
		// it only on first creation avoids stacking a duplicate.
		if (savedInstanceState == null)
		{
			androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			final androidx.fragment.app.Fragment fragment = AboutFragment.newInstance();
			fragmentTransaction.replace(R.id.container, fragment).commit();
		}
	}

    /**
     * Because super is not called, pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
