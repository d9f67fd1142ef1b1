/*
 * Inflates every row from listview_cell_settings and switches one recycled layout between
 * check-box mode and text mode on each bind. All check boxes share the single listener given at
 * construction, so the listener tells rows apart by the view tag rather than by position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * One section of a settings list. Each row is a map with "label", "value", "type" and "tag":
 * a "checkbox" row shows a check box set from the value, tagged with the row's tag and reported
 * to the listener; other rows show the value as text.
 */
public class Section extends ArrayAdapter<Map<String, String>> {

    /**
     * Null when the two-argument constructor is used; check boxes then report no changes at all.
     */
    private final CompoundButton.OnCheckedChangeListener listener;

    public Section(Context context, List<Map<String, String>> items) {
        this(context, null, items);
    }

    public Section(Context context, CompoundButton.OnCheckedChangeListener listener, List<Map<String, String>> items) {
        super(context, R.layout.listview_cell_settings, items);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Rows are recycled, so both branches below reset the visibility of both views instead of
        // relying on the inflated defaults.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_settings, parent, false);
        }
        Map<String, String> item = getItem(position);
        TextView label = row.findViewById(R.id.listview_cell_settings_label);
        TextView value = row.findViewById(R.id.listview_cell_settings_value);
        CheckBox checkBox = row.findViewById(R.id.listview_cell_settings_checkbox);
        label.setText(item.get("label"));

        // The listener is removed while the stored state is set, so binding reports no change.
        checkBox.setOnCheckedChangeListener(null);
        // Any type other than "checkbox", including a missing one, falls to the text branch.
        if ("checkbox".equals(item.get("type"))) {
            value.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setTag(item.get("tag"));
            // Boolean.parseBoolean is true only for "true" in any case; a missing or other value
            // leaves the box unchecked.
            checkBox.setChecked(Boolean.parseBoolean(item.get("value")));
            checkBox.setOnCheckedChangeListener(listener);
        } else {
            checkBox.setVisibility(View.GONE);
            value.setVisibility(View.VISIBLE);
            value.setText(item.get("value"));
        }
        return row;
    }
}
