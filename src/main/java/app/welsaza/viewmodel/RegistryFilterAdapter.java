/*
 * Adapts maps with a "status" string and an optional Integer "count" into filter list rows, each
 * with a status label, a count badge and a checkbox marking the selected status. Rows are recycled
 * through a view holder stored in the view's tag.
 */
package app.welsaza.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryFilterAdapter extends ArrayAdapter<Map<String, Object>> {

    private final Context context;
    private final List<Map<String, Object>> items;
    /**
     * Lower-case status to mark as selected; null marks the "All" row.
     */
    private final String selectedStatus;

    public RegistryFilterAdapter(
            Context context,
            List<Map<String, Object>> items,
            String selectedStatus
    ) {
        super(context, R.layout.listview_cell_snag_filter_orig, items);
        this.context = context;
        this.items = items;
        this.selectedStatus = selectedStatus;
    }

    private static class FilterViewHolder {
        private TextView statusText;
        private TextView badgeText;
        private CheckBox checkBox;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        FilterViewHolder holder;
        if (convertView == null) {
            // Assumes the context is an Activity; any other Context type fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.listview_cell_snag_filter_orig, parent, false);
            holder = new FilterViewHolder();
            holder.statusText = view.findViewById(R.id.listview_cell_snag_filter_orig_text);
            holder.badgeText = view.findViewById(R.id.listview_cell_snag_filter_orig_badge);
            holder.checkBox = view.findViewById(R.id.listview_cell_snag_filter_orig_checkbox);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        Map<String, Object> item = items.get(position);
        // "status" must be a String and "count" an Integer, or these casts throw.
        String status = (String) item.get("status");
        String actualStatus = null;
        // Lower-cased only for the selection test; the label shows the status as given.
        if (status != null) actualStatus = status.toLowerCase();
        int count;
        Integer intObj = (Integer) item.get("count");
        if (intObj != null) {
            count = intObj;
        } else {
            count = 0;
        }

        holder.statusText.setText(status);
        // A missing count counts as 0, and a zero count hides the badge.
        if (count == 0) {
            holder.badgeText.setVisibility(View.GONE);
        } else {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(String.valueOf(count));
            holder.badgeText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.badgeText.setBackgroundResource(R.drawable.registry_badge);
        }

        // A row is checked when its lower-cased status equals selectedStatus, so "Open" matches
        // "open" but not "OPEN". With no selected status, only the row labelled exactly "All" is
        // checked. Other rows hide the checkbox instead of unchecking it.
        if (
                (actualStatus != null && actualStatus.equals(selectedStatus)) ||
                        (selectedStatus == null && status != null && status.equals("All"))
        ) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return view;

    }
}
