/*
 * Renders an array of strings as list rows, each with a text label and a checkbox. Each row's
 * child views are looked up once and kept in a holder in the row's tag, so recycled rows are
 * refilled without searching the layout again. Whether the checkbox shows depends only on the
 * selected and default values, never on the row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class ListSettingsAdapter extends ArrayAdapter<String> {
	private final Context context;
    private final String[] items;
    private final String selectedValue;
    private final String defaultValue;
	
	public static class ListSettingsViewHolder {
		public TextView labelView;
		public CheckBox checkBox;
	}
	
	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater; the
	 * array is kept so getView can read the label by position.
	 */
	public ListSettingsAdapter(Context context, String[] items, String selectedValue, String defaultValue) {
		super(context, R.layout.listview_cell_snag_filter, items);
		this.context = context;
		this.items = items;
		this.selectedValue = selectedValue;
		this.defaultValue = defaultValue;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
	    
		// A row is inflated only when the list passes no recycled view; otherwise the holder
		// already stored in that view's tag is reused.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);

			ListSettingsViewHolder holder = new ListSettingsViewHolder();
			holder.labelView = rowView.findViewById(R.id.listview_cell_snag_list_settings_text);
			holder.checkBox = rowView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
			rowView.setTag(holder);
		}
	    
		ListSettingsViewHolder holder = (ListSettingsViewHolder) rowView.getTag();
	    
		String item = (String) this.items[position];
	    
	    holder.labelView.setText(item);
	    
	    // The test ignores the position, so every row shows a ticked checkbox when both values are
	    // null, and no row shows one otherwise.
	    if (selectedValue == null && defaultValue == null) {
	    	holder.checkBox.setVisibility(View.VISIBLE);
	    	holder.checkBox.setChecked(true);
	    } else {
	    	holder.checkBox.setVisibility(View.GONE);
	    }
	    
	    return rowView;
	}
}
