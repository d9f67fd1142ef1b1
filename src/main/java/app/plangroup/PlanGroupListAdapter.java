/*
 * Renders one row per plan group entry, where each entry is a map holding a DrawingPlan under
 * "FLOORPLAN" and an Integer under "COUNT". A row shows the plan name, a count badge coloured by
 * the workflow section saved in SessionPreferences, and, off tablets, a chevron. On tablets the
 * currently open plan is marked with a bullet.
 */
package app.plangroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.SessionPreferences;

import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanGroupListAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    private final SessionPreferences settings;
    /**
     * Read once when the adapter is built, so every row uses the same badge colour until a new
     * adapter is created.
     */
    private final WorkflowState badgeStatus;


    public PlanGroupListAdapter(Context context, List<Map<String, Object>> items) {
        super(context, R.layout.list_item_plan_group_list, items);
        this.context = context;
        this.items = items;
        this.settings = new SessionPreferences(context);
        this.badgeStatus = settings.getSelectedSnagSection();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PlanGroupViewHolder holder = null;

        // Views are inflated and looked up only for a fresh row, while a recycled convertView
        // already carries its holder as the tag. The context must be an Activity for this cast to
        // work.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_plan_group_list, parent, false);

            holder = new PlanGroupViewHolder();
            holder.titleView = rowView.findViewById(R.id.list_item_plan_group_list_text1);
            holder.badgeView = rowView.findViewById(R.id.list_item_plan_group_list_badge);
            holder.chevronView = rowView.findViewById(R.id.list_item_plan_group_list_chevron);

            rowView.setTag(holder);
        }

        holder = (PlanGroupViewHolder) rowView.getTag();

        final DrawingPlan plan = (DrawingPlan) items.get(position).get("FLOORPLAN");
        Integer count = (Integer) items.get(position).get("COUNT");

        // A missing or null COUNT shows as 0 on the badge.
        int total = 0;
        if (count != null) {
            total = count;
        }

        // On a tablet, the row whose getPlanId equals the saved current plan id gets a bullet
        // prefix, such as "• Level 2"; every other case shows the bare name.
        if (settings.isTablet()) {
            if (settings.getCurrentPlanId() != null) {
                if (settings.getCurrentPlanId().equals(plan.getPlanId())) {
                    holder.titleView.setText(String.format("\u2022 %s", plan.getPlanName()));
                } else {
                    holder.titleView.setText(plan.getPlanName());
                }
            } else {
                holder.titleView.setText(plan.getPlanName());
            }
        } else {
            holder.titleView.setText(plan.getPlanName());
        }

        holder.badgeView.setText(String.valueOf(total));

        // Only these four states set a background; any other state leaves the badge with the
        // layout's own.
        if (badgeStatus == WorkflowState.AWAITING_FIX) {
            holder.badgeView.setBackgroundResource(R.drawable.awaiting_fix_badge);
        } else if (badgeStatus == WorkflowState.TO_CLOSE) {
            holder.badgeView.setBackgroundResource(R.drawable.to_close_badge);
        } else if (badgeStatus == WorkflowState.IN_PROGRESS) {
            holder.badgeView.setBackgroundResource(R.drawable.in_progress_badge);
        } else if (badgeStatus == WorkflowState.TO_SIGNOFF) {
            holder.badgeView.setBackgroundResource(R.drawable.to_signoff_badge);
        }

        // The chevron is only ever hidden here, so non-tablet rows rely on the layout's default
        // visibility.
        if (settings.isTablet()) {
            holder.chevronView.setVisibility(View.GONE);
        }

        return rowView;
    }


    /**
     * Every row is reported as clickable, whatever its position.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    private static class PlanGroupViewHolder {
        private TextView titleView;
        private TextView badgeView;
        private ImageView chevronView;
    }
}
