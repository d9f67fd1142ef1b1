/*
 * Renders checklist rows for ChecklistGroupDialog, showing each Checklist's name in a recycled
 * row. Each row's views are found once and cached in a CellHolder tag, and every call resets the
 * badge and title style so a reused row carries no earlier state.
 */
package app.checklist4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.checklist.model.Checklist;

import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<Checklist> {

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    public static class CellHolder {
        public TextView title;
        public TextView badge;
        public ImageView chevron;
    }

    private final Context context;
    private final List<Checklist> plans;
    private final SessionPreferences settings;

    public PlanListAdapter(final Context context, final List<Checklist> plans) {

        super(context, R.layout.list_item_plan_list, plans);

        this.context = context;
        this.plans = plans;
        // Read in getView to decide whether the chevron is hidden.
        this.settings = new SessionPreferences(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View rowView = convertView;

        if(null == rowView) {
            // The cast requires the adapter to be built with an Activity context.
            final LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_plan_list, null);

            final CellHolder holder = new CellHolder();
            holder.title = rowView.findViewById(R.id.list_item_plan_list_text1);
            holder.badge = rowView.findViewById(R.id.list_item_plan_list_badge);
            holder.chevron = rowView.findViewById(R.id.list_item_plan_list_chevron);

            rowView.setTag(holder);
        }

        final CellHolder holder = (CellHolder)rowView.getTag();
        // The badge is hidden and the title set to normal weight on every bind, including recycled
        // rows.
        holder.badge.setVisibility(View.GONE);
        holder.title.setTypeface(null, Typeface.NORMAL);

        final Checklist plan = plans.get(position);
        holder.title.setText(plan.getChecklistName());

        // On tablets the chevron is hidden; otherwise it keeps the visibility set by the layout.
        if (settings.isTablet()) {
            holder.chevron.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(final int position) {

        // Every row is clickable.
        return true;
    }
}
