/*
 * Renders one cost code per row, with a label and a checkbox that marks the row matching the
 * selected cost code. A null entry stands for an unknown subcontractor and is ticked when nothing
 * is selected. Other entries are ticked when their subcontractor code equals the selected one. Row
 * views are reused through a ViewHolder stored in each view's tag.
 */
package bravotec;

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

public class SubcontractorAdapter extends ArrayAdapter<CostCode> {

    private final Context context;
    private final List<CostCode> items;
    private final CostCode selected;

    public SubcontractorAdapter(Context context, List<CostCode> items, CostCode selected) {

        super(context, R.layout.listview_cell_snag_list_settings, items);

        this.context = context;
        this.items = items;
        this.selected = selected;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The context passed to the constructor must be an Activity, because the layout
            // inflater is obtained by casting to one.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);

            final SubcontractorAdapter.ViewHolder viewHolder = new SubcontractorAdapter.ViewHolder();
            viewHolder.label = convertView.findViewById(R.id.listview_cell_snag_list_settings_text);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
            convertView.setTag(viewHolder);
        }

        SubcontractorAdapter.ViewHolder holder = (SubcontractorAdapter.ViewHolder) convertView.getTag();
        CostCode i = items.get(position);
        // Recycled views keep the visibility set for an earlier row, so both views are reset
        // before this row's rules apply.
        holder.label.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);

        if(i == null) {
            holder.label.setText("Subcontractor Unknown");
            holder.label.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            // The checkbox is only ever checked here, never unchecked. Rows that are not the
            // selection rely on hiding the checkbox instead.
            if(selected == null) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            // For code E12 with description Electrical, the label reads "E12 (Electrical)".
            builder.append(i.getSubcontractorCode());
            if(i.getOfficialDescription() != null) {
                builder.append(" (");
                builder.append(i.getSubcontractorDesc());
                builder.append(")");
            }
            String costCode = builder.toString();
            holder.label.setText(costCode);
            holder.checkBox.setVisibility(View.GONE);
            if(selected != null) {
                // Matching compares subcontractor codes rather than object identity. A selection
                // loaded separately from this list therefore still ticks its row.
                if(i.getSubcontractorCode().equals(selected.getSubcontractorCode())) {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }

        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
        public CheckBox checkBox;
    }
}
