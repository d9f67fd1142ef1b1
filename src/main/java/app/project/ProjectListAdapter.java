/*
 * Renders each ProjectListItem as a row in one of three styles: a local project as a grey name, a
 * project needing a sync as its name above a red notice, and a synced project as a black name. On
 * tablets, a trailing icon shows an information sign for local projects and a next arrow for the
 * others. On phones that icon is hidden, and a tick marks the project whose id matches the current
 * project id in SessionPreferences.
 */
package app.project;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.prefs.SessionPreferences;
import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class ProjectListAdapter extends ArrayAdapter<ProjectListItem> {

    /**
     * Child views are found once per inflated row and kept as that row's tag.
     */
    static class ProjectViewHolder {
        public TextView primaryText;
        public TextView secondaryText;
        public TextView tertiaryText;
        public CheckBox checkBox;
        public ImageView chevron;
    }

    private final Context context;
    private final List<ProjectListItem> projects;
    /**
     * Read on each getView call for the tablet flag and the current project id.
     */
    private final SessionPreferences preferences;

    public ProjectListAdapter(Context context, List<ProjectListItem> projects) {
        super(context, R.layout.listview_cell_project_chooser, projects);
        this.context = context;
        this.projects = projects;
        preferences = new SessionPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder viewHolder;
        // New rows are inflated and their views cached; recycled rows reuse the cached holder.
        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(context);
            convertView = inflator.inflate(R.layout.listview_cell_project_chooser, null);
            viewHolder = new ProjectViewHolder();
            viewHolder.primaryText = convertView.findViewById(R.id.listview_cell_project_chooser_text1);
            viewHolder.secondaryText = convertView.findViewById(R.id.listview_cell_project_chooser_text2);
            viewHolder.tertiaryText = convertView.findViewById(R.id.listview_cell_project_chooser_text3);
            viewHolder.checkBox = convertView.findViewById(R.id.listview_cell_project_chooser_checkbox);
            viewHolder.chevron = convertView.findViewById(R.id.listview_cell_project_chooser_chevron);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ProjectViewHolder) convertView.getTag();
        }

        // Fill data
        ProjectListItem project = projects.get(position);
        // Each branch sets the visibility of all three text views, because a recycled row may
        // still be showing another style's views.
        if(project.isLocal()) {
            viewHolder.tertiaryText.setText(project.getName());
            viewHolder.tertiaryText.setTextColor(context.getResources().getColor(R.color.grey));
            viewHolder.tertiaryText.setVisibility(View.VISIBLE);
            viewHolder.primaryText.setVisibility(View.GONE);
            viewHolder.secondaryText.setVisibility(View.GONE);
            viewHolder.tertiaryText.setVisibility(View.VISIBLE);
        } else if (!project.isSynced()) {
            viewHolder.primaryText.setText(project.getName());
            viewHolder.secondaryText.setText("A Sync is required to use this project");
            viewHolder.secondaryText.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.primaryText.setVisibility(View.VISIBLE);
            viewHolder.secondaryText.setVisibility(View.VISIBLE);
            viewHolder.tertiaryText.setVisibility(View.GONE);
        } else {
            viewHolder.tertiaryText.setText(project.getName());
            viewHolder.tertiaryText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.tertiaryText.setVisibility(View.VISIBLE);
            viewHolder.primaryText.setVisibility(View.GONE);
            viewHolder.secondaryText.setVisibility(View.GONE);
            viewHolder.tertiaryText.setVisibility(View.VISIBLE);
        }

        if (preferences.isTablet()) {
            if(project.isLocal()) {
                Drawable drawable = ColorUtils.getDrawable(context, R.drawable.ic_action_information_blue_24);
                viewHolder.chevron.setImageDrawable(drawable);
            } else {
                Drawable drawable = ColorUtils.getDrawable(context, R.drawable.navigation_next_item);
                viewHolder.chevron.setImageDrawable(drawable);
                viewHolder.chevron.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.chevron.setVisibility(View.GONE);
            if(project.isLocal()) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                // The tick appears only when this project's id equals the stored current project
                // id; every other non-local row hides its checkbox.
                if (project.getProjectId().equals(preferences.getCurrentProjectId())) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }
}
