package options;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.prefs.SessionPreferences;
import model2.Project;
import model2.SnagGroupBy;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The group by or sort by options of the snag list settings; the row of the project's stored
 * option is ticked. Rows follow SnagGroupBy's order, except that when only category 2 is shown
 * its row (the sixth) stands for CATEGORY2, as NorbenixListSettingsFragment.onItemClick counts.
 */
public class OptionsAdapter extends ArrayAdapter<String> {

    private final String mode;
    private final Project project;
    private final SessionPreferences settings;

    public OptionsAdapter(Context context, String[] options, String mode, Project project) {
        super(context, R.layout.listview_cell_snag_list_settings, options);
        this.mode = mode;
        this.project = project;
        this.settings = new SessionPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listview_cell_snag_list_settings, parent, false);
        }
        TextView text = rowView.findViewById(R.id.listview_cell_snag_list_settings_text);
        CheckBox checkBox = rowView.findViewById(R.id.listview_cell_snag_list_settings_text_checkbox);
        text.setText(getItem(position));

        int ordinal = (position == 5 && !project.getNorbenixCategory1Visible().equals("1")) ? position + 1 : position;
        SnagGroupBy selected = mode.equals("groupby")
                ? settings.getTableGroupingOption(project.getProjectId())
                : settings.getTableSortingOption(project.getProjectId());
        checkBox.setChecked(selected.ordinal() == ordinal);
        checkBox.setVisibility(selected.ordinal() == ordinal ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
