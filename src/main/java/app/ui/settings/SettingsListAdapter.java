package app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class SettingsListAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final ArrayList<String> labels;
	private final ArrayList<Integer> values;
	
	private final SessionPreferences store;
	private final String mode;
	private final String typeCode;
	private final String categoryCode;


	public SettingsListAdapter(Context context, ArrayList<String> objects,
			ArrayList<Integer> values,
			String mode, String typeCode, String categoryCode) {
		super(context, R.layout.listview_cell_snag_list_settings, objects);
		this.context = context;
		this.labels = objects;
		this.values = values;
		this.store = new SessionPreferences(context);
		this.mode = mode;
		this.typeCode = typeCode;
		this.categoryCode = categoryCode;

	}

	/**
	 * Rows are recycled, so every branch resets the checkbox visibility; a row left visible from
	 * an earlier position would otherwise show a wrong tick.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater. 
		// 2. Get rowView from inflater
		if (convertView == null) {
			// The context must be an Activity; any other Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);
			ViewHolder holder = new ViewHolder();
			// NB need to cast to TextView because it might be any kind of view, and Java will
			// check that the results is in fact a TextView
			holder.label = convertView.findViewById(R.id.listview_cell_snag_list_settings_text);
			holder.checkBox =  convertView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
			convertView.setTag(holder);

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		String displayLabel = labels.get(position); 
		// values must have at least as many entries as labels, since both are read at the same
		// position; a shorter list throws IndexOutOfBoundsException.
		int value = values.get(position);
		
		holder.label.setText(displayLabel);
		holder.checkBox.setVisibility(View.GONE);
		
		// Tick the row whose value matches the stored option for this mode
		if (mode.equals("groupby")) {
			if (store.getDalroTraTableGroupingOption(typeCode,categoryCode).ordinal()==value) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else if (mode.equals("sortby")) {
			if (store.getDalroTraTableSortingOption(typeCode,categoryCode).ordinal()==value) {
				holder.checkBox.setChecked(true);
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
		}

		return convertView;
	}


	/**
	 * This is the view holder that holds the objects for the view for re-use.
	 */
	public static class ViewHolder {
		public TextView label;
		public CheckBox checkBox;
	}

}
