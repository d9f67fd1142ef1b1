/*
 * Supplies list rows for CategoryRecord choices, each showing the category name and a check box.
 * The box is visible, and ticked, only on the row equal to the record passed as selected. Each new
 * row is inflated once, and its text and check box views are cached in a ChoiceViewHolder kept as
 * the view's tag, so recycled rows skip the lookups. The context must be an Activity, since its
 * layout inflater is cast from it.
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

import model2.CategoryRecord;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChoiceListAdapter extends ArrayAdapter<CategoryRecord> {

    private final Context context;
    private final List<CategoryRecord> items;
    /**
     * This may be null, in which case no row shows a tick.
     */
    private final CategoryRecord selected;

    static public class ChoiceViewHolder {
        public TextView text;
        public CheckBox checkBox;
    }

    public ChoiceListAdapter(Context context, List<CategoryRecord> items, CategoryRecord selected) {
        super(context, R.layout.listview_cell_snag_list_settings, items);
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        View view = convert;

        // A null convert means there is no recycled row to reuse.
        if (view == null) {   // create a new view
            
            view = ((Activity)context).getLayoutInflater().inflate(R.layout.listview_cell_snag_list_settings, null);
            final ChoiceViewHolder vh = new ChoiceViewHolder();

            // Ui elements used on the choices cell
            vh.text = view.findViewById(R.id.listview_cell_snag_list_settings_text);
            vh.checkBox = view.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);

            view.setTag(vh);

        }

        // get the viewHolder with all the UI components

        final ChoiceViewHolder holder = (ChoiceViewHolder) view.getTag();

        // get the item for this row

        CategoryRecord item = items.get(position);

        holder.text.setText(item.getCategoryName()); // text for all options

        // Visibility is reset on every call because a recycled row may still show the tick from an
        // earlier position.
        holder.checkBox.setVisibility(View.INVISIBLE);

        if (selected != null) {
            // CategoryRecord.equals decides which row counts as selected.
            if (item.equals(selected)) {  // tick the selected item
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return view;

    }

    @Override
    public boolean isEnabled(int position) {

        // Every row stays enabled, so any choice can be tapped.
        return true;

    }

}
