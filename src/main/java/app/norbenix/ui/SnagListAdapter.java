/*
 * Turns each RecentNarrative in the given list into a text-only row. PlanListFragment passes in
 * the same norbenix list that its onItemClick indexes, so row n of this section is
 * norbenix.get(n).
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

import model2.RecentNarrative;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adapter for the "My last 20 norbenix" section; it reuses the plan list row layout and shows each
 * snag's narrative text.
 */
public class SnagListAdapter extends ArrayAdapter<RecentNarrative> {
    private final Context context;
    private final List<RecentNarrative> norbenix;



    public SnagListAdapter(Context context, List<RecentNarrative> norbenix) {
        super(context, R.layout.list_item_plan_list, norbenix);
        this.context = context;
        this.norbenix = norbenix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated once and its views are cached in a SnagViewHolder tag; a recycled
        // convertView skips the findViewById lookups.
        if (convertView == null) {
            // Requires an Activity as context; any other Context fails this cast with
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflated with a null parent, so the layout parameters on the row's root element in
            // XML are not applied.
            convertView = inflater.inflate(R.layout.list_item_plan_list, null);
            SnagViewHolder viewHolder = new SnagViewHolder();
            viewHolder.text = convertView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = convertView.findViewById(R.id.list_item_plan_list_badge);
            viewHolder.chevron = convertView.findViewById(R.id.list_item_plan_list_chevron);
            convertView.setTag(viewHolder);
        }

        SnagViewHolder holder = (SnagViewHolder) convertView.getTag();
        RecentNarrative snag = norbenix.get(position);

        holder.text.setText(snag.getNarrative());
        // Hiding badge and chevron on each bind means no row in this section ever shows them,
        // recycled or not.
        holder.badge.setVisibility(View.GONE);
        holder.chevron.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public static class SnagViewHolder {
        public TextView text;
        public TextView badge;
        public ImageView chevron;
    }
}
