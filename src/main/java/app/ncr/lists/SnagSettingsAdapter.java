/*
 * ArrayAdapter showing each string next to a checkbox, with one constructor flag setting every
 * checkbox ticked or unticked alike. Rows reuse convert views through a tagged holder.
 */
package app.ncr.lists;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;

public class SnagSettingsAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    /**
     * Applies to every row; there is no per-row checked state.
     */
    private final boolean checked;

    public SnagSettingsAdapter(Context context, String[] items, boolean checked) {
        super(context, R.layout.listview_cell_snag_filter, items);
        this.context = context;
        this.items = items;
        this.checked = checked;
    }

    public static class SettingsViewHolder {
            public TextView text;
            public CheckBox checkbox;
    }

    public View getView(final int position, View v, ViewGroup parent) {

        View rowView = v;

        // Only a missing convert view is inflated and tagged; the context must be an Activity for
        // the cast.
        if (v == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            rowView = li.inflate(R.layout.listview_cell_snag_list_settings, null);
            SettingsViewHolder viewHolder = new SettingsViewHolder();
            viewHolder.text = rowView.findViewById(R.id.listview_cell_snag_list_settings_text);
            viewHolder.checkbox = rowView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
            rowView.setTag(viewHolder);
        }

        SettingsViewHolder holder = (SettingsViewHolder) rowView.getTag();

        String item = items[position];
        holder.text.setText(item);

        // Both branches set visibility and checked state explicitly so a recycled row never keeps
        // an earlier state; the checkbox is visible either way.
        if (checked) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(true);
        }
        else {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(false);
        }

        return rowView;
    }
}
