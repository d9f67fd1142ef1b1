/*
 * Backs a ListView of location search results, with each row showing a location summary as its
 * title and the name of its floor plan as its subtitle. Rows reuse recycled views through a holder
 * stored in each view's tag. The plan name is fetched from RegistryDatabase every time a row is
 * bound.
 */
package app.locationsearch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.database.RegistryDatabase;
import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;

public class LocationListAdapter extends ArrayAdapter<SnagLocation> {

    private final Context context;
    private final List<SnagLocation> items;
    private final RegistryDatabase repository;


    public LocationListAdapter(Context context, List<SnagLocation> items) {
        super(context, R.layout.listview_cell_location_search, items);
        this.context = context;
        this.items = items;
        // One database helper made here serves every getView call.
        this.repository = new RegistryDatabase(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LocationViewHolder viewHolder;
        View rowView = convertView;

        if (rowView == null) {

            // The context must be an Activity for this cast to hold; the row is inflated without a
            // parent.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_cell_location_search, null);

            // Create holder object to cache view mappings
            viewHolder = new LocationViewHolder();
            viewHolder.titleView = rowView.findViewById(R.id.listview_cell_location_search_list_text1);
            viewHolder.subtitleView = rowView.findViewById(R.id.listview_cell_location_search_list_text2);

            // Bind the holder as the tag of the view
            rowView.setTag(viewHolder);
        }

        //Obtain the view holder previously created
        viewHolder = (LocationViewHolder) rowView.getTag();
        SnagLocation location =  items.get(position);

        // A null entry skips binding, leaving the row's views as they were.
        if(location != null) {

            // The plan is read from the database on every bind; a missing plan leaves the
            // subtitle empty.
            DrawingPlan plan =  repository.getFloorPlanById(location.getFloorplan());

            viewHolder.titleView.setText(location.getLocationSummary());
            viewHolder.subtitleView.setText(plan != null ? plan.getPlanName() : "");
        }

        return rowView;
    }


    @Override
    public boolean isEnabled(int position) {
        // Every row stays clickable, whatever its location.
        return true;
    }


    public static class LocationViewHolder {
        public TextView titleView;
        public TextView subtitleView;
    }
}
