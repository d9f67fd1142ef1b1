/*
 * Draws each plan-list row from a map whose FLOORPLAN entry is either a String plan-group name or
 * a DrawingPlan, with COUNT shown in a badge. On tablets it puts a bullet before the row for the
 * current plan or its group, and shows a chevron on group rows. The section and settings are read
 * once in the constructor, so the badge colour is fixed for the life of the adapter; the fragment
 * builds a new adapter on every refresh.
 */
package app.planlist3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import model2.WorkflowState;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<Map<String, Object>> {
    private final Context context;
    private final List<Map<String, Object>> items;
    private final WorkflowState planMode;
    private final SessionPreferences settings;
    private final RegistryDatabase database;
    /**
     * Loaded lazily the first time a group row is drawn on a tablet, then kept for the life of the
     * adapter even if the current plan id changes.
     */
    private DrawingPlan cachedFloorplan;

    public PlanListAdapter(Context context, List<Map<String, Object>> items) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        this.settings = new SessionPreferences(this.context ) ;
        planMode = this.settings.getSelectedSnagSection();
        database = new RegistryDatabase(context);
    }

    /**
     * Keeps the row's views in the tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView countBadge;
        private ImageView chevronView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with a null parent, so the layout's root layout parameters are not applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_plan_list, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.list_item_plan_list_text1);
            holder.countBadge = convertView.findViewById(R.id.list_item_plan_list_badge);
            holder.chevronView = convertView.findViewById(R.id.list_item_plan_list_chevron);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A String value marks a merged group row built by PlanListFragment.createAdapter.
        if (items.get(position).get("FLOORPLAN") instanceof String) {
            String fpName = (String) items.get(position).get("FLOORPLAN");
            if (this.settings.isTablet()) {
                if (settings.getCurrentPlanId() != null) {
                    if (cachedFloorplan == null) {
                        cachedFloorplan = database.getFloorPlanByPlanId(settings.getCurrentPlanId());
                    }
                    if (cachedFloorplan != null) {
                        // Example: if the current plan's group is "Block A", the row "Block A"
                        // reads "• Block A".
                        if (cachedFloorplan.getPlanGroup() != null && cachedFloorplan.getPlanGroup().equals(fpName)) {
                            holder.titleView.setText(String.format("\u2022 %s", fpName));
                        } else {
                            holder.titleView.setText(fpName);
                        }
                    } else {
                        holder.titleView.setText(fpName);
                    }
                } else {
                    holder.titleView.setText(fpName);
                }
            } else {
                holder.titleView.setText(fpName);
            }
            // The chevron is only set on tablets: visible for group rows and gone for single
            // plans.
            if (this.settings.isTablet()) {
                holder.chevronView.setVisibility(View.VISIBLE);
            }
        } else {
            // Anything that is not a String is treated as a DrawingPlan; requireNonNull throws if
            // the entry is missing.
            DrawingPlan fp = (DrawingPlan) items.get(position).get("FLOORPLAN");
            if (this.settings.isTablet()) {
                if (settings.getCurrentPlanId() != null) {
                    String planId = settings.getCurrentPlanId();
                    if (planId.equals(((DrawingPlan) Objects.requireNonNull(fp)).getPlanId())) {
                        holder.titleView.setText(String.format("\u2022 %s", ((DrawingPlan) fp).getPlanName()));
                    } else {
                        holder.titleView.setText(((DrawingPlan) Objects.requireNonNull(fp)).getPlanName());
                    }
                } else {
                    holder.titleView.setText(((DrawingPlan) Objects.requireNonNull(fp)).getPlanName());
                }
            } else {
                holder.titleView.setText(((DrawingPlan) Objects.requireNonNull(fp)).getPlanName());
            }
            if (this.settings.isTablet()) {
                holder.chevronView.setVisibility(View.GONE);
            }
        }
        // A missing COUNT is shown as 0.
        Integer countInteger = (Integer) items.get(position).get("COUNT");
        int count;
        if (countInteger != null) {
            count = countInteger;
        } else {
            count = 0;
        }
        holder.countBadge.setText(String.valueOf(count));
        // ADD matches no branch, so the badge keeps the background it was inflated with or last
        // given.
        if (planMode ==  WorkflowState.AWAITING_FIX) {
            holder.countBadge.setBackgroundResource(R.drawable.awaiting_fix_badge);
        } else if (planMode == WorkflowState.TO_CLOSE) {
            holder.countBadge.setBackgroundResource(R.drawable.to_close_badge);
        } else if (planMode == WorkflowState.IN_PROGRESS) {
            holder.countBadge.setBackgroundResource(R.drawable.in_progress_badge);
        } else if (planMode == WorkflowState.TO_SIGNOFF) {
            holder.countBadge.setBackgroundResource(R.drawable.to_signoff_badge);
        }
        return convertView;
    }

    /**
     * Every row is clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
