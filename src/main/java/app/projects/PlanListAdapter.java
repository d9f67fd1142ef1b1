/*
 * Fills a ListView with registry items, each row titled with the item's reference. Rows are
 * recycled through a PlanListViewHolder stored in the view tag. For that reason every call resets
 * the badge and the typeface before filling in the item.
 */
package app.projects;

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

import app.prefs.SessionPreferences;
import app.registry.RegistryItem;

import uk.co.lantavio.android.snagmasterlite.R;

public class PlanListAdapter extends ArrayAdapter<RegistryItem> {

    private final Context context;
    private final List<RegistryItem> items;
    private final SessionPreferences statusHelper;

    public PlanListAdapter(Context context, List<RegistryItem> items) {
        super(context, R.layout.list_item_plan_list, items);
        this.context = context;
        this.items = items;
        this.statusHelper = new SessionPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            // The context must be an Activity, because its layout inflater is taken through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflated without a parent, so layout params declared on the row's root are not
            // applied.
            rowView = inflater.inflate(R.layout.list_item_plan_list, null);
            // configure view holder
            PlanListViewHolder viewHolder = new PlanListViewHolder();
            viewHolder.title = rowView.findViewById(R.id.list_item_plan_list_text1);
            viewHolder.badge = rowView.findViewById(R.id.list_item_plan_list_badge);
            viewHolder.chevron = rowView.findViewById(R.id.list_item_plan_list_chevron);
            rowView.setTag(viewHolder);
        }

        // fill data
        PlanListViewHolder holder = (PlanListViewHolder) rowView.getTag();

        // Reset on every bind because a recycled row may carry another item's state; the badge is
        // always hidden here.
        holder.badge.setVisibility(View.GONE);

        holder.title.setTypeface(null, Typeface.NORMAL);
        final RegistryItem model = items.get(position);

        holder.title.setText(model.getReference());

        // Tablets don't show the chevron
        if (statusHelper.isTablet()) {
            // The chevron is only ever hidden, on tablets; on other devices it keeps the layout's
            // visibility.
            holder.chevron.setVisibility(View.GONE);
        }

        return rowView;

    }

    @Override
    public boolean isEnabled(int position) {
        // Every row counts as enabled, so each one can be clicked.
        return true;
    }

    public static class PlanListViewHolder {
        public TextView title;
        public TextView badge;
        public ImageView chevron;
    }


}
