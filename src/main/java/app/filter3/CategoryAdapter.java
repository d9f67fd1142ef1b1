/*
 * Shows a list of filter categories, each row built from a map holding a "category2" name and a
 * "count". A row shows a count badge coloured by the adapter's workflow state and a checkbox on
 * the row that matches the current choice. Rows are recycled through a view holder kept in each
 * row view's tag, so the child views are looked up once per inflated row.
 */
package app.filter3;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class CategoryAdapter extends ArrayAdapter<Map<String, Object>> {
    private final Context context;

    private final List<Map<String, Object>> categories;

    /**
     * Name of the category to tick. When null, the row named "All Categories 2" and the row equal
     * to defaultCategory are ticked instead.
     */
    private final String selectedCategory;

    private final String defaultCategory;

    private final WorkflowState status;

    private static class ViewHolder {
        private TextView categoryText;
        private TextView badgeView;
        private CheckBox checkBox;
    }

    public CategoryAdapter(final Context context, final List<Map<String, Object>> categories,
            final WorkflowState status, final String selectedCategory, final String defaultCategory)
    {
        super(context, R.layout.listview_cell_snag_filter_orig, categories);
        this.context = context;
        this.categories = categories;
        this.selectedCategory = selectedCategory;
        this.defaultCategory = defaultCategory;
        this.status = status;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is only inflated when the list has no recycled view to pass in. The holder
        // stored in the tag is then read back for both new and recycled rows.
        if (convertView == null) {
            // The context is cast to Activity here, so the adapter must be built with an Activity;
            // any other Context throws ClassCastException on the first inflation.
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.categoryText = convertView.findViewById(R.id.listview_cell_snag_filter_orig_text);
            viewHolder.badgeView = convertView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);

            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final Map<String, Object> category = categories.get(position);

        // Both values are cast without checks, so a map holding other types under these keys
        // throws ClassCastException.
        final String name = (String) category.get("category2");
        final Integer count = (Integer) category.get("count");

        // A missing count counts as zero, which hides the badge below.
        final int intCount = (count == null ? 0 : count);

        viewHolder.categoryText.setText(name);
        if (intCount == 0) {
            viewHolder.badgeView.setVisibility(View.GONE);
        }
        else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(String.valueOf(intCount));
            // Only these four states set a badge drawable; for any other state the background is
            // not touched here.
            if (status == WorkflowState.AWAITING_FIX) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
            }
            else if (status == WorkflowState.TO_CLOSE) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
            }
            else if (status == WorkflowState.IN_PROGRESS) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
            }
            else if (status == WorkflowState.TO_SIGNOFF) {
                viewHolder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
            }
        }

        // For example, with selectedCategory null and defaultCategory "Snags", both the "Snags"
        // row and the "All Categories 2" row are ticked. A row with a null name is never ticked.
        if (name != null && (name.equals(selectedCategory) || (selectedCategory == null && name.equals("All Categories 2")) || (selectedCategory == null && name.equals(defaultCategory)))) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
