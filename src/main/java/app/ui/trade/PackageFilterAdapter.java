/*
 * Array adapter that draws each CostCode as a filter cell with its official code and description.
 * A checkbox is shown and ticked only on the entry equal to the selected one. getView inflates a
 * cell only when no recycled view is supplied and caches its subviews in a ViewHolder stored as
 * the view's tag. Later binds reuse those cached views.
 */
package app.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

public class PackageFilterAdapter extends ArrayAdapter<CostCode> {

    private final Context context;

    private final List<CostCode> items;

    private final CostCode selected;

    public PackageFilterAdapter(Context context, List<CostCode> items, CostCode selected) {

        super(context, R.layout.listview_cell_snag_filter, items);

        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // Requires context to be an Activity, since the inflater is taken from it; any other
            // Context throws ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_cell_snag_filter, null);

            PackageFilterAdapter.ViewHolder holder = new PackageFilterAdapter.ViewHolder();

            holder.titleView = convertView.findViewById(R.id.listview_cell_snag_filter_text1);
            holder.subtitleView = convertView.findViewById(R.id.listview_cell_snag_filter_text2);
            holder.badgeView = convertView.findViewById(R.id.listview_cell_snag_filter_badge);
            holder.checkBox = convertView.findViewById(R.id.listview_cell_snag_filter_checkbox);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        CostCode item = items.get(position);

        holder.titleView.setText(item.getOfficialCode());
        holder.subtitleView.setText(item.getOfficialDescription());

        // Both views are hidden on every bind because a recycled view may still show the checkbox
        // from a previously selected row; only the matching item turns it back on.
        holder.badgeView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        if (null != selected) {
            // Matching uses CostCode.equals, so which row shows as selected depends on how
            // CostCode defines equality.
            if (item.equals(selected)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row reports itself as enabled, so each one can be tapped.
        return true;
    }

    /**
     * Holds a cell's four subviews so findViewById runs once per inflated view instead of on every
     * bind.
     */
    public static class ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView badgeView;
        public CheckBox checkBox;
    }

}
