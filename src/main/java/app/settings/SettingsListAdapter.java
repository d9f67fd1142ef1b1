/*
 * Lists setting choices as strings and shows a checkbox on the one row whose position matches the
 * stored option for the given key. The key may be "groupby", "view" or "sortby", and the stored
 * option is read from SessionPreferences for the given sort order. For "view", the position is the
 * enum ordinal; for "groupby" and "sortby", the ordinal is the position plus 3, and "groupby" also
 * skips ordinal 12. Rows are recycled through a view holder kept in each row's tag.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class SettingsListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final SessionPreferences settingDatabase;
	private final String settingKey;
	private final String settingSortOrder;

	/**
	 * context must be an Activity, because getView casts it to get the inflater.
	 */
	public SettingsListAdapter(Context context, String[] values, String key, String sortOrder) {
		super(context, R.layout.listview_cell_snag_list_settings, values);
		this.context = context;
		this.values = values;
		this.settingDatabase = new SessionPreferences(context);
		this.settingKey = key;
		this.settingSortOrder = sortOrder;
		new RegistryDatabase(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			contentView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);
			SettingsListAdapter.ViewHolder viewHolder = new SettingsListAdapter.ViewHolder();
			viewHolder.title = contentView.findViewById(R.id.listview_cell_snag_list_settings_text);
			viewHolder.checkBox = contentView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
			contentView.setTag(viewHolder);
		}
		SettingsListAdapter.ViewHolder viewHolder = (SettingsListAdapter.ViewHolder) contentView.getTag();
		String s = values[position];
		viewHolder.title.setText(s);
		// Every row starts with its checkbox hidden, so a key that matches none of the cases shows
		// no checkbox.
		viewHolder.checkBox.setVisibility(View.GONE);
		
		switch (settingKey){
			
			case "groupby":
				
				// Traced: position 9 gives 9 + 3 = 12, so position becomes 10 and the row is
				// compared with ordinal 13; positions 0 to 8 compare with ordinals 3 to 11.
				if (position + 3 == 12) {
					//Position 9 maps to the GROUPBY ordinal 13, skipping ordinal 12.
					position = position + 1;
				}
				
				if (settingDatabase.getChecklistTableGroupingOption(settingSortOrder).ordinal() == position + 3){
					//Use the adapter position plus 3 to get the GROUPBY enum value.
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setVisibility(View.GONE);
				}				
				break;
			
			case "view":
				
				// Each call reads the stored option again, so the checkbox follows the current
				// setting.
				if (settingDatabase.getChecklistTableViewOption(settingSortOrder).ordinal() == position){
					//Use the adapter position which is the VIEW enum ordinal value.
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				break;
			
			case "sortby":
				
				// As with "groupby", the position plus 3 is the ordinal, so position 0 matches
				// ordinal 3.
				if (settingDatabase.getChecklistTableSortingOption(settingSortOrder).ordinal() == position + 3){
					//Use the adapter position plus 3 to get the SORTBY enum value.
					viewHolder.checkBox.setChecked(true);
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				break;
				
		}
		return contentView;
	}

	public static class ViewHolder {
		public TextView title;
		public CheckBox checkBox;
	}
}
