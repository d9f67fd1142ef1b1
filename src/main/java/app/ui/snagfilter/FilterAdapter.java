/*
 * Renders rows of status maps, each holding a "status" String and an optional "count" Integer, as
 * a label, a count badge and a checkbox that marks the current selection. Row views are reused
 * through a holder stored in each view's tag.
 */
package app.ui.snagfilter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import compat.ColorUtils;

public class FilterAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    private final String selectedStatus;

    public FilterAdapter(Context context, List<Map<String, Object>> items, String selectedStatus) {
        super(context, R.layout.listview_cell_snag_filter_orig, items);
        this.context = context;
        this.items = items;
        this.selectedStatus = selectedStatus;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        FilterItemHolder holder;

        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity.
            convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.listview_cell_snag_filter_orig, parent, false);

            holder = new FilterItemHolder();
            holder.statusText = convertView.findViewById(R.id.listview_cell_snag_filter_orig_text);
            holder.badgeView = convertView.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            holder.checkBox = convertView.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }

        Map<String, Object> item = this.items.get(position);
        String status = (String) item.get("status");
        String lowerStatus = null;
        if (status != null) {
            lowerStatus = status.toLowerCase();
        }

        // A missing count counts as 0 and hides the badge; a present count must be an Integer or
        // the cast throws.
        Object countObj = item.get("count");
        int count = 0;
        if (countObj != null) {
            count = (Integer) countObj;
        }

        holder.statusText.setText(status);

        if (count == 0) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(count));
            holder.badgeView.setTextColor(ColorUtils.getColor(this.context, R.color.white));
            holder.badgeView.setBackgroundResource(R.drawable.registry_badge);
        }

        // A row is ticked when its lower-cased status equals selectedStatus, so "Open" matches
        // "open" but not "Open". With no selectedStatus, only the row whose status is exactly
        // "All" is ticked. Other rows hide the checkbox.
        if ((lowerStatus != null && lowerStatus.equals(this.selectedStatus)) || (this.selectedStatus == null && status != null && status.equals("All"))) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class FilterItemHolder {
        private TextView statusText;
        private TextView badgeView;
        private CheckBox checkBox;
    }
}
