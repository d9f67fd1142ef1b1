/*
 * Renders one row per checklist in a filter list: the checklist name, a count badge coloured by
 * the workflow state the list was built for, and a tick on the row matching the selected
 * checklist. Rows are maps with the keys "checklist", "checklistConfigId" and "count". The state
 * and the selected id are fixed when the adapter is created. Recycled rows keep their child views
 * in a holder stored as the row's tag.
 */
package app.filter4;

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

public class SnagFilterAdapter extends ArrayAdapter<Map<String, Object>> {
    private final Context context;
    private final List<Map<String, Object>> items;
    /**
     * Selected checklist id. A null or -1 here means no single checklist is chosen, which puts the
     * tick on the "All Checklists" row.
     */
    private final Long checklistConfigId;
    private final WorkflowState status;

    public SnagFilterAdapter(Context context, List<Map<String, Object>> items, WorkflowState status, Long checklistConfigId) {
        super(context, R.layout.listview_cell_snag_filter_orig, items);
        this.context = context;
        this.items = items;
        this.checklistConfigId = checklistConfigId;
        this.status = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // The cast requires the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);
            FilterViewHolder viewHolder = new FilterViewHolder();
            viewHolder.nameView = rowView.findViewById(R.id.listview_cell_snag_filter_orig_text);
            viewHolder.badgeView = rowView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            viewHolder.checkBox = rowView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
            rowView.setTag(viewHolder);
        }

        // Fill data
        FilterViewHolder holder = (FilterViewHolder) rowView.getTag();
        Map<String, Object> rowItem = items.get(position);
        String checklistName = (String) rowItem.get("checklist");
        Long itemChecklistConfigId = (Long) rowItem.get("checklistConfigId");
        Integer snagCount = (Integer) rowItem.get("count");
        // A missing count is treated as 0, which hides the badge.
        snagCount = (snagCount != null) ? snagCount : 0;
        holder.nameView.setText(checklistName);
        if(snagCount == 0) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(snagCount));
            // Only AWAITING_FIX, TO_CLOSE, IN_PROGRESS and TO_SIGNOFF choose a badge background
            // here.
            if (status == WorkflowState.AWAITING_FIX) {
                holder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
            } else if (status == WorkflowState.TO_CLOSE) {
                holder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
            } else if (status == WorkflowState.IN_PROGRESS) {
                holder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
            } else if (status == WorkflowState.TO_SIGNOFF) {
                holder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
            }
        }

        // Show tick next to selected checklist or "All Checklists"
        if((itemChecklistConfigId == null || !itemChecklistConfigId.equals(checklistConfigId)) &&
                ((checklistConfigId != null && checklistConfigId != -1) || !checklistName.equals("All Checklists"))) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Child views are looked up once per inflated row and reused when that row is recycled.
     */
    private static class FilterViewHolder
    {
        private TextView nameView;
        private TextView badgeView;
        private CheckBox checkBox;
    }

}
