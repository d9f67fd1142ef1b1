/*
 * Renders a plan's locations as list rows with a title and a subtitle; rows for locations that are
 * already located are disabled in look and have no chevron. Row views are recycled through a
 * ViewHolder kept in each view's tag. The location fields shown in each row come from the plan's
 * tag settings.
 */
package snag.location.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;

public class LocationAdapter extends ArrayAdapter<SnagLocation> {

    private final Context context;

    private final DrawingPlan plan;

    private final List<SnagLocation> locations;

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        private TextView titleText;

        private TextView subtitleText;

        private ImageView chevron;
    }

    public LocationAdapter(Context context, List<SnagLocation> locations, DrawingPlan plan) {
        super(context, R.layout.listview_cell_add_snag_location_list, locations);
        this.context = context;
        this.plan = plan;
        this.locations = locations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A fresh row is inflated only when no recycled view is offered; the inflater is taken
        // from the context, which must be an Activity.
        if(view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            view = inflater.inflate(R.layout.listview_cell_add_snag_location_list, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.titleText = view.findViewById(R.id.listview_cell_add_snag_location_list_text1);
            viewHolder.subtitleText = view.findViewById(R.id.listview_cell_add_snag_location_list_text2);
            viewHolder.chevron = view.findViewById(R.id.listview_cell_add_snag_location_list_chevron);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        SnagLocation loc = locations.get(position);

        // Default field keys for getLocationFor; a plan with a non-empty header or sub-text
        // replaces them, the same way LocationListFragment chooses its search keys.
        String title = "locationC";
        String subtitle = "locationD";

        if(plan != null) {
            if(plan.getLocationTagHeader().length() > 0) {
                title = plan.getLocationTagHeader();
            }
            if(plan.getLocationTagSubText().length() > 0) {
                subtitle = plan.getLocationTagSubText();
            }
        }

        boolean isLocated = loc.isLocated();

        // Already placed locations are shown greyed out and cannot be picked
        if(isLocated) {
            holder.titleText.setEnabled(false);
            holder.subtitleText.setEnabled(false);
            holder.chevron.setVisibility(View.INVISIBLE);
        }
        else {
            holder.titleText.setEnabled(true);
            holder.subtitleText.setEnabled(true);
            holder.chevron.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(loc.getLocationFor(title));
        holder.subtitleText.setText(loc.getLocationFor(subtitle));

        return(view);
    }

    /**
     * Every row reports itself enabled, so located rows still receive clicks, and
     * LocationListFragment.onItemClick is what ignores them.
     */
    @Override
    public boolean isEnabled(int position) {
        return(true);
    }
}
