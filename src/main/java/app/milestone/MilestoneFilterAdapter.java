/*
 * Binds milestone maps, read by the keys "milestone", "colour" and "count", to list rows. Each row
 * has a title, a count badge tinted with the colour, and a checkbox that marks the selected
 * milestone. Rows are recycled, and a view holder is kept in each row's tag so the child views are
 * looked up only once. The "All Milestones" row hides its badge when its count is zero, and it is
 * marked when no milestone is selected.
 */
package app.milestone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Custom milestone filter list using Maps to hold milestone information.
 */

public class MilestoneFilterAdapter extends ArrayAdapter<Map<String,Object>> {
    private final Context context;
    private final List<Map<String, Object>> milestones;
    private final String selectedMilestone;

    /**
     * context must be an Activity, because getView casts it to get the inflater; selectedMilestone
     * may be null to mean "All Milestones".
     */
    public MilestoneFilterAdapter(Context context, List<Map<String, Object>> milestones, String selectedMilestone) {
        super(context, R.layout.listview_cell_checklist_milestone_filter, milestones);
        this.context = context;
        this.milestones = milestones;
        this.selectedMilestone = selectedMilestone;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        if (cellView == null) {
            // Only a new cell inflates the layout and finds its views; recycled cells reuse the
            // holder stored in the tag.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            cellView = inflater.inflate(R.layout.listview_cell_checklist_milestone_filter, parent, false);
            MilestoneViewHolder viewHolder = new MilestoneViewHolder();
            viewHolder.title = cellView.findViewById(R.id.listview_checklist_list_text1);
            viewHolder.badge = cellView.findViewById(R.id.listview_checklist_list_badge);
            viewHolder.checkBox = cellView.findViewById(R.id.listview_cell_milestone_filter_checkbox);
            cellView.setTag(viewHolder);
        }

        MilestoneViewHolder holder = (MilestoneViewHolder) cellView.getTag();
        Map<String, Object> milestone = milestones.get(position);
        String milestoneText = (String) milestone.get("milestone");
        String color = (String) milestone.get("colour");
        // A missing count is shown as 0, and a value that is not an Integer throws
        // ClassCastException here.
        Integer count = (Integer) milestone.get("count");
        int snagCount = 0;

        if (count != null) {
            snagCount = count;
        }

        holder.title.setText(milestoneText);

        // For example, "All Milestones" with a count of 0 shows no badge, while any other
        // milestone with 0 still shows a "0" badge.
        if (snagCount == 0 && "All Milestones".equals(milestoneText)) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(snagCount));
            if (color != null && holder.badge.getBackground() != null){
                // The tint applies only when a colour string is present, and Color.parseColor
                // throws IllegalArgumentException for a string it cannot parse.
                holder.badge.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
            }
        }

        // A row is marked when its text equals the selection, or when nothing is selected and the
        // row is "All Milestones"; other rows use INVISIBLE, which keeps the checkbox's space so
        // the rows line up.
        if ((milestoneText != null && milestoneText.equals(selectedMilestone))
                || (selectedMilestone == null && "All Milestones".equals(milestoneText))) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return cellView;
    }

    /**
     * Holds one cell's child views, found once when the cell is inflated.
     */
    private static class MilestoneViewHolder {
        private TextView title;
        private CheckBox checkBox;
        private TextView badge;
    }
}
