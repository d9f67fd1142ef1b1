/*
 * Lists setting options as text rows and ticks the one that matches a stored preference. The
 * constructor opens a SessionPreferences store from the context. For each row, getView asks that
 * store for the current sort, group or view choice, depending on settingType, and compares the
 * returned NcrFilter's ordinal with the row position plus an offset.
 */
package app.ui.settings2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ncr2.NcrFilter;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class SettingsAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * This is passed to each preference getter rather than compared with the rows directly.
     */
    private final String selectedValue;
    private final String[] options;
    /**
     * It is created from the context in the constructor and queried on every row bind.
     */
    private final SessionPreferences settingsStore;
    private final String settingType;

    // view lookup cache
    public static class SettingsViewHolder {
        public TextView labelView;
        public CheckBox checkBox;
    }

    public SettingsAdapter(Context context, String selectedValue, String[] options, String settingType) {
        super(context, R.layout.listview_cell_snag_list_settings, options);
        this.context = context;
        this.selectedValue = selectedValue;
        this.options = options;
        this.settingsStore = new SessionPreferences(context);
        this.settingType = settingType;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        SettingsAdapter.SettingsViewHolder viewHolder;

        if (convertView == null) {
            // The cast means the adapter needs an Activity context.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);
            // create the view holder
            viewHolder = new SettingsAdapter.SettingsViewHolder();
            viewHolder.labelView = convertView.findViewById(R.id.listview_cell_snag_list_settings_text);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SettingsAdapter.SettingsViewHolder) convertView.getTag();
        }

        String option = options[position];

        // Store the name as text view text in the viewHolder
        viewHolder.labelView.setText(option);
        // The checkbox is hidden first, so a recycled row never keeps the tick from its previous
        // option.
        viewHolder.checkBox.setVisibility(View.GONE);

        // settingType must be non-null, because a switch on a null String throws
        // NullPointerException; an unknown value leaves every checkbox hidden.
        switch (this.settingType) {
            case "sortby": {
                NcrFilter selectedOption = this.settingsStore.getNcrTableSortingOption(this.selectedValue);
                // Sort options start at NcrFilter ordinal 5, so row 0 matches ordinal 5 and a
                // stored ordinal of 7 ticks row 2. The options array must follow that enum order.
                if (selectedOption.ordinal() == (position + 5)) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                break;
            }
            case "groupby": {
                NcrFilter selectedGroupByOption = this.settingsStore.getNcrTableGroupingOption(this.selectedValue);
                // This uses the same offset of 5 as sortby, but reads the grouping preference.
                if (selectedGroupByOption.ordinal() == (position + 5)) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                break;
            }
            case "view": {
                NcrFilter selectedViewOption = this.settingsStore.getChecklistTableViewOption2(this.selectedValue);
                // View options start at ordinal 0, so the row position equals the ordinal.
                if (selectedViewOption.ordinal() == (position + 0)) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                break;
            }
            default:
                // Invalid Setting Type!
                break;
        }
        return convertView;
    }
}
