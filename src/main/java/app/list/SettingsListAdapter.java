/*
 * Supplies list rows for SnagCategory settings, each showing the category name and a check box.
 * The box is shown and ticked only on the row whose item equals selected. New rows are inflated
 * once, and their views are cached in a SettingsViewHolder stored as the view's tag, so reused
 * rows skip the lookups. The context is cast to Activity to reach its layout inflater, so it must
 * be one.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.SnagCategory;

import uk.co.lantavio.android.snagmasterlite.R;

public class SettingsListAdapter extends ArrayAdapter<SnagCategory> {

    private final Context context;
    private final List<SnagCategory> items;
    /**
     * When null, every row's check box stays hidden.
     */
    private final SnagCategory selected;

    static public class SettingsViewHolder {
        public TextView text;
        public CheckBox checkBox;
    }

    public SettingsListAdapter(Context context, List<SnagCategory> items, SnagCategory selected) {
        super(context, R.layout.listview_cell_snag_list_settings, items);
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        View view = convert;

        // Only rows without a recycled view are inflated and given a holder.
        if (view == null) {   // create a new view
            
            view = ((Activity)context).getLayoutInflater().inflate(R.layout.listview_cell_snag_list_settings, null);
            final SettingsViewHolder vh = new SettingsViewHolder();

            // Ui elements used on the choices cell
            vh.text = view.findViewById(R.id.listview_cell_snag_list_settings_text);
            vh.checkBox = view.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);

            view.setTag(vh);
        }

        // get the viewHolder with all the UI components

        final SettingsViewHolder holder = (SettingsViewHolder) view.getTag();

        // get the item for this row

        SnagCategory item = items.get(position);

        holder.text.setText(item.getCategoryName()); // text for all options

        // The box is hidden first on every bind, so a recycled row cannot keep a tick from another
        // position.
        holder.checkBox.setVisibility(View.INVISIBLE);

        if (selected != null) {
            // SnagCategory.equals picks the ticked row.
            if (item.equals(selected)) {  // tick the selected item
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return view;

    }

    @Override
    public boolean isEnabled(int position) {

        // All rows stay clickable regardless of position.
        return true;

    }

}
