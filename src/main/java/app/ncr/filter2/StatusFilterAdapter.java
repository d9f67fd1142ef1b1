package app.ncr.filter2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import compat.ColorUtils;
import uk.co.lantavio.android.snagmasterlite.R;

/*
 The cell is composed of a label and a badge
 The badge is displayed only if there is a count > 0
 */
public class StatusFilterAdapter extends ArrayAdapter<Map<String, Object>> {
    /**
     * Rows are maps with a String "status" and an Integer "count"; the selected status is fixed at
     * construction, so a new selection needs a new adapter.
     */
    private final Context context;
    private final List<Map<String, Object>> items;
    private final String selectedStatus;

    public StatusFilterAdapter(Context context, List<Map<String, Object>> items, String selectedStatus){
        super(context, R.layout.listview_cell_snag_filter_orig, items);
        this.context = context;
        this.items = items;
        this.selectedStatus = selectedStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);
            // Hold the view objects in an object,
            // need to use the tag variable
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.listview_cell_snag_filter_orig_text);
            viewHolder.badge = convertView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
            convertView.setTag(viewHolder);
        }

        // Getting the view holder of the row
        viewHolder = (ViewHolder) convertView.getTag();

        // Get the item at the current position
        Map<String, Object> item = items.get(position);
        String value = (String) item.get("status");
        Integer count = (Integer) item.get("count");

        // A missing count is treated as zero, which hides the badge.
        if (count == null) count = 0;

        // Setting the title
        viewHolder.text.setText(value);

        // Setting the count badge
        if (count == 0) {
            viewHolder.badge.setVisibility(View.GONE);
        }
        else {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(String.valueOf(count));
            viewHolder.badge.setTextColor(ColorUtils.getColor(context,R.color.white));
            viewHolder.badge.setBackgroundResource(R.drawable.ncr_badge);
        }

        // A row is ticked when its label equals the selection, or when there is no selection and
        // this is the "All Open" row.
        if (value != null && value.equals(selectedStatus) || (selectedStatus == null && "All Open".equals(value))){
            // The else branch only hides the box, so a recycled row may keep an old checked state
            // while hidden.
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else viewHolder.checkBox.setVisibility(View.GONE);

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        private TextView text;
        private TextView badge;
        private CheckBox checkBox;
    }
}
