/*
 * Draws category filter rows, each built from a map that holds a category name and a snag count.
 * getView reuses recycled rows through a view holder and shows the count in a badge coloured by
 * the adapter's workflow state. It ticks the row that matches the selected category, or, when no
 * category is selected, the "All Categories" row and the default category row.
 */
package app.ui.filter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class FilterAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    private final String selectedCategory;
    private final String defaultCategory;
    private final WorkflowState status;

    // view lookup cache
    private static class FilterViewHolder {
        private TextView titleView;
        private TextView badgeView;
        private CheckBox checkBox;
    }

    public FilterAdapter(Context context, List<Map<String, Object>> items, WorkflowState status, String cat,
                         String defaultCategory) {
        super(context, R.layout.listview_cell_snag_filter_orig, items);
        this.context = context;
        this.items = items;
        this.selectedCategory = cat;
        this.defaultCategory = defaultCategory;
        this.status = status;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        FilterViewHolder viewHolder;

        if (convertView == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context; passing false for attachToRoot lets the list add the row itself.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);
            viewHolder = new FilterViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.listview_cell_snag_filter_orig_text);
            viewHolder.badgeView = convertView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries its holder as a tag, which saves repeating the findViewById
            // lookups.
            viewHolder = (FilterViewHolder) convertView.getTag();
        }

        Map<String, Object> obj = items.get(position);
        // Each item map should hold a String under "category" and an Integer under "count"; a
        // missing count is treated as zero.
        String objName = (String) obj.get("category");
        Integer count = (Integer) obj.get("count");
        int snagCount = 0;
        if (count != null) {
            snagCount = count;
        }

        // Store the name as text view text in the viewHolder
        viewHolder.titleView.setText(objName);
        // A zero count hides the badge. Otherwise the badge background comes from the workflow
        // state, and states other than the four listed get no background here.
        if (snagCount == 0) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(String.valueOf(snagCount));
            if (this.status == WorkflowState.AWAITING_FIX) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
            } else if (this.status == WorkflowState.TO_CLOSE) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
            } else if (this.status == WorkflowState.IN_PROGRESS) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
            } else if (this.status == WorkflowState.TO_SIGNOFF) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
            }
        }
        // set check box for selected category
        if (objName != null && (objName.equals(this.selectedCategory) || (this.selectedCategory == null && objName.equals("All Categories")) ||
                (this.selectedCategory == null && objName.equals(this.defaultCategory)))) {
            // This runs when the name equals selectedCategory or, with selectedCategory null, when
            // it is "All Categories" or defaultCategory; a null selection with default
            // "Electrical" ticks both of those rows.
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // Rows that are not selected hide the checkbox instead of unchecking it.
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
