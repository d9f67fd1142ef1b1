/*
 * Hosts the list-settings layout and makes the action-bar up arrow return to the parent activity,
 * clearing activities above it and reusing the existing parent instance.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.viewhubeformslist.viewhubeformslistsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class DalroTraListSettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hub_registry_list_settings);

		// show the up arrow
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other menu items return false and are left to default handling.
		boolean handled = false;

		if (item.getItemId() == android.R.id.home) {
			handled = true;
			Intent intent = NavUtils.getParentActivityIntent(this);
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			}
		}

		return handled;
	}
}
