/*
 * Lists the grouping or sorting options in rows that show a label and a checkbox, and checks the
 * row for the option currently stored in settings. Labels and ordinals are parallel lists: the
 * ordinal at a position is compared with the stored option's ordinal for the project and group.
 * The mode string selects which stored option is read.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class ListSettingsAdapter extends ArrayAdapter<String> {

    public static class CellHolder {
        public TextView label;
        public CheckBox checkBox;
    }

    private final Context context;
    /**
     * Parallel to ordinals; ordinals must be at least as long as labels, because each label's
     * position indexes both lists.
     */
    private final ArrayList<String> labels;
    private final ArrayList<Integer> ordinals;
    private final SessionPreferences settings;
    /**
     * Expected to be "groupby" or "sortby"; any other mode shows every checkbox hidden, and a null
     * mode throws in getView.
     */
    private final String mode;
    private final String projectId;
    private final String group;

    public ListSettingsAdapter(final Context context,
                               final ArrayList<String> labels,
                               final ArrayList<Integer> ordinals,
                               final String mode,
                               final String projectId,
                               final String group) {

        super(context, R.layout.listview_cell_snag_list_settings, labels);

        this.context = context;
        this.labels = labels;
        this.ordinals = ordinals;
        this.settings = new SessionPreferences(context);
        this.mode = mode;
        this.projectId = projectId;
        this.group = group;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View rowView = convertView;

        if(null == rowView) {
            // The cast requires an Activity context.
            final LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_cell_snag_list_settings, null);

            final CellHolder holder = new CellHolder();
            holder.label = rowView.findViewById(R.id.listview_cell_snag_list_settings_text);
            holder.checkBox = rowView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);

            rowView.setTag(holder);
        }

        final CellHolder holder = (CellHolder)rowView.getTag();
        final String label = labels.get(position);
        final int ordinal = ordinals.get(position);
        holder.label.setText(label);
        // Hiding first resets recycled rows, so only the matching row below shows a checkbox.
        holder.checkBox.setVisibility(View.GONE);

        if (mode.equals("groupby")) {

            // With ordinals [0, 1, 2] and a stored grouping of ordinal 1, only the second row
            // shows a checked box.
            final int selected = settings.getRegistryTableGroupingOption(projectId, group).ordinal();

            if (selected == ordinal) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            }
            else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        else if
            (mode.equals("sortby")) {

            // The same match as for grouping, using the stored sorting option instead.
            final int selected = settings.getRegistryTableSortingOption(projectId, group).ordinal();

            if (selected == ordinal) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        return rowView;
    }
}
