/*
 * Binds package preset names (LookupName) into the plan list row layout for the "Package presets"
 * section that PlanListFragment builds. The fragment calls presets.get on the same list it passes
 * in here, so a row's position in this section equals its index in that list.
 */
package app.norbenix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import model2.LookupName;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<LookupName> {

    private final Context context;
    private final List<LookupName> plans;

    public PlanListAdapter(Context context, List<LookupName> plans) {
        super(context, R.layout.list_item_plan_list, plans);
        this.context = context;
        this.plans = plans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row and caches its three child views only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            // Casting context to Activity means the adapter must be built with an Activity, or
            // this line throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_plan_list, null);
            PlanViewHolder viewHolder = new PlanViewHolder();
            viewHolder.text = (TextView) convertView
                    .findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = (TextView) convertView
                    .findViewById(R.id.list_item_plan_list_badge);
            viewHolder.chevron = (ImageView) convertView
                    .findViewById(R.id.list_item_plan_list_chevron);
            convertView.setTag(viewHolder);
        }

        PlanViewHolder holder = (PlanViewHolder) convertView.getTag();

        LookupName plan = plans.get(position);

        holder.text.setText(plan.getName());
        // Badge and chevron are hidden on every bind, so preset rows show text only.
        holder.badge.setVisibility(View.GONE);
        holder.chevron.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public static class PlanViewHolder {
        public TextView text;
        public TextView badge;
        public ImageView chevron;
    }
}
