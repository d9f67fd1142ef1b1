/*
 * Shows a list of drawing plans as rows of plan names, with one row layout per plan and recycled
 * rows reused through a view holder stored in each row's tag. The badge in each row is always
 * hidden, and every row reports as enabled, so each one can be clicked.
 */
package floorplan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model2.DrawingPlan;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanGroupAdapter extends ArrayAdapter<DrawingPlan> {

    private static class PlanGroupViewHolder {
        private TextView title;
        private TextView badge;
    }

    private final Context context;
    private final List<DrawingPlan> planGroups;

    public PlanGroupAdapter(Context context, List<DrawingPlan> planGroups) {
        super(context, R.layout.list_item_plan_group_list, planGroups);
        this.context = context;
        this.planGroups = planGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Only a fresh row is inflated and searched for its views; a recycled row already carries
        // its holder in the tag. The context must be an Activity for the cast to its inflater to
        // succeed.
        if (view == null) {

            // create a new view
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            view = vi.inflate(R.layout.list_item_plan_group_list, parent, false);

            // cache view fields into the view holder
            PlanGroupViewHolder viewHolder = new PlanGroupViewHolder();
            viewHolder.title = view.findViewById(R.id.list_item_plan_group_list_text1);
            viewHolder.badge = view.findViewById(R.id.list_item_plan_group_list_badge);

            // associate the holder with the view for later lookup
            view.setTag(viewHolder);

        }

        // fill data
        PlanGroupViewHolder holder = (PlanGroupViewHolder)view.getTag();

        DrawingPlan planGroup = planGroups.get(position);

        String planName = planGroup.getPlanName();

        holder.title.setText(planName);

        holder.badge.setVisibility(View.GONE);

        return view;

    }

    @Override
    public boolean isEnabled(int position) {
        // Returning true for every position keeps all rows selectable.
        return true;
    }
}
