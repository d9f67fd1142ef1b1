package uk.co.lantavio.android.snagmasterlite.refactored.ui.filter.ncr.viewncrrecipientsfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Hosts the recipients filter list; the Up button returns to the parent activity declared for it
 * rather than just popping the back stack.
 */
public class NcrRecipientsFilterActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ncr_recipients_filter);
		if (getSupportActionBar() != null)
		{
			// Show the Up button in the action bar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.

			Intent upIntent = NavUtils.getParentActivityIntent(this);
			if (upIntent != null)
			{
				// CLEAR_TOP with SINGLE_TOP reuses the existing parent instance instead of
				// stacking a new copy of it.
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			}
			// The Up press is consumed even when no parent is declared, so nothing else handles
			// it.
			return true;
		}
		return false;
	}

}
