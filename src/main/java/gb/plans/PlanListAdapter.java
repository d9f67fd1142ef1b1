/*
 * Renders a list whose entries are either group-name Strings or DrawingPlan objects, each as one
 * text row. Each row view is inflated once, its two TextViews are cached in a ViewHolder stored as
 * the view's tag, and the row is reused on later calls. The badge is hidden on every row.
 */
package gb.plans;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model2.DrawingPlan;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final List<Object> items;

    public PlanListAdapter(Context context, List<Object> items) {
        super(context, R.layout.list_item_plan_list, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity context.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_plan_list, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = rowView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = rowView.findViewById(R.id.list_item_plan_list_badge);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Any entry that is not a String is cast to DrawingPlan, so the list may hold only these
        // two types.
        if (items.get(position) instanceof String) {
            String location = (String) items.get(position);
            holder.text.setText(location);
        } else {
            DrawingPlan plan = (DrawingPlan) items.get(position);
            holder.text.setText(plan.getPlanName());
        }
        holder.badge.setVisibility(View.GONE);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public static class ViewHolder {
        public TextView text;
        public TextView badge;
    }
}
