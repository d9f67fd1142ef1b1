/*
 * Renders CostCode rows for a list, showing each package's official code and description, with a
 * check box on the row equal to the given selected package. TradePackageFragment builds one of
 * these for each group and adds it as a section. getView recycles row views through a tagged
 * ViewHolder and resets each row's visible state before it applies the check.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Adapter for displaying a list of trade packages, with a check mark on the selected one.
 */
public class SnagFilterAdapter extends ArrayAdapter<CostCode> {

    private final Context context;
    private final List<CostCode> items;
    /**
     * May be null, in which case no row shows a check.
     */
    private final CostCode selected;

    /**
     * A static inner class used to reduce view lookups by use of reference for each row of the listview.
     */
    public static class ViewHolder {
        public TextView primaryText;
        public TextView secondaryText;
        public TextView badge;
        public CheckBox checkBox;
    }

    public SnagFilterAdapter(Context context, List<CostCode> items, CostCode selected) {
        super(context, R.layout.listview_cell_snag_filter, items);
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Uses the 'ViewHolder' pattern to reduce findId lookups
        if (convertView == null) {
            // The context must be an Activity, because the inflater is taken from it; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_cell_snag_filter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.primaryText = rowView.findViewById(R.id.listview_cell_snag_filter_text1);
            viewHolder.secondaryText = rowView.findViewById(R.id.listview_cell_snag_filter_text2);
            viewHolder.badge = rowView.findViewById(R.id.listview_cell_snag_filter_badge);
            viewHolder.checkBox = rowView.findViewById(R.id.listview_cell_snag_filter_checkbox);
            // Storing the holder as the tag lets a recycled convertView skip the four findViewById
            // lookups on later calls.
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        CostCode item = this.items.get(position);

        holder.primaryText.setText(item.getOfficialCode());
        holder.secondaryText.setText(item.getOfficialDescription());

        holder.badge.setVisibility(View.GONE);

        // Hidden first on every call because recycled rows keep the state of the item they last
        // showed; without this, a reused row could still display an earlier check.
        holder.checkBox.setVisibility(View.GONE);

        // Matching uses CostCode.equals, so a different object equal to the selected package is
        // still checked.
        if (selected != null && item.equals(selected)) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
