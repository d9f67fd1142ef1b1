/*
 * Renders a read-only list of snag history entries, each row showing which project, snag and
 * category changed, with the old and new value below. Each row looks up its project in a
 * RegistryDatabase opened once in the constructor, so the category label comes from that project's
 * names. Rows are recycled through a view holder kept in the row tag, and the badge and checkbox
 * are hidden on every bind.
 */
package snag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import model2.SnagHistory;
import model2.Project;

import app.database.RegistryDatabase;

import uk.co.lantavio.android.snagmasterlite.R;

public class SnagFilterAdapter extends ArrayAdapter<SnagHistory> {

    public static class SnagFilterViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView badge;
        public CheckBox checkBox;
    }

    private final Context context;
    private final List<SnagHistory> norbenix;
    private final RegistryDatabase lookup;

    public SnagFilterAdapter(Context context, List<SnagHistory> norbenix) {
        super(context, R.layout.listview_cell_snag_filter, norbenix);
        this.context = context;
        this.norbenix = norbenix;

        // A single database helper, created here, serves every getView call of this adapter.
        this.lookup = new RegistryDatabase(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            // create a new view
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            view = vi.inflate(R.layout.listview_cell_snag_filter, null);

            // cache view fields into the view holder
            SnagFilterViewHolder viewHolder = new SnagFilterViewHolder();
            viewHolder.title = view.findViewById(R.id.listview_cell_snag_filter_text1);
            viewHolder.subtitle = view.findViewById(R.id.listview_cell_snag_filter_text2);
            viewHolder.badge = view.findViewById(R.id.listview_cell_snag_filter_badge);
            viewHolder.checkBox = view.findViewById(R.id.listview_cell_snag_filter_checkbox);

            // associate the holder with the view for later lookup
            view.setTag(viewHolder);

        }

        // fill data
        SnagFilterViewHolder holder = (SnagFilterViewHolder)view.getTag();

        SnagHistory snag = norbenix.get(position);

        // The project lookup runs on every bind, including when a recycled row is rebound; a
        // project that is not found leaves the category empty.
        Project project = lookup.getProjectByProjectId(snag.getProjectId());

        String category = "";
        if( project != null ) {
            // Category type "1" or "2" picks the matching project category name, and any other
            // value leaves the category empty, so project P1, snag 42 then gives the title "P1: 42
            // - ".
            if (snag.getCategoryType().equals("1")) {
                category = project.getNorbenixCategory1Name();
            } else if (snag.getCategoryType().equals("2")) {
                category = project.getNorbenixCategory2Name();
            }
        }

        String title = snag.getProjectId() + ": " + snag.getSnagId() + " - " + category;

        holder.title.setText(title);

        // Null values become empty strings so the subtitle never shows "null"; a null old value
        // with new value X reads " -> X".
        String oldValue = snag.getExistingValue() != null ? snag.getExistingValue() : "";
        String newValue = snag.getNewValue() != null ? snag.getNewValue() : "";

        holder.subtitle.setText(oldValue + " -> " + newValue);

        // Set up the row
        holder.badge.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        return view;

    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the rows display-only.
        return false;
    }

}
