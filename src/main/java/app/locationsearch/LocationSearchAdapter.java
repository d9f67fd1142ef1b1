/*
 * Shows location search results in a RecyclerView. Each row's title is the location summary with
 * an optional code in brackets. Its subtitle is the name of the drawing plan found in the shared
 * map under the location's floor plan id. Tapping a row passes that location to the EditView
 * callback, looked up by the row's current adapter position in the same list that feeds binding.
 */
package app.locationsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.EditView;

public class LocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SnagLocation> items;

    /**
     * Keyed by the value of SnagLocation.getFloorplan(); a location whose key is absent gets a
     * blank subtitle.
     */
    private Map<Long, DrawingPlan> locationImages;

    private EditView actions;

    public LocationSearchAdapter(Context context, EditView actions, List<SnagLocation> items, Map<Long, DrawingPlan> images) {
        this.context = context;
        this.items = items;
        this.actions = actions;
        this.locationImages = images;
    }

    /**
     * When a different list arrives, the old one is emptied in place before the reference swaps,
     * so anything else holding that old list sees it cleared. Passing the same list skips the
     * clear. In both cases every row is redrawn.
     */
    public void updateItems(List<SnagLocation> updatedItems) {
        if (items != updatedItems) {
            items.clear();
        }
        items = updatedItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
        locationViewHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.listview_cell_location_search, parent,
                false);
        return new LocationViewHolder(view);
    }

    private class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView subtitleView;

        public LocationViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.listview_cell_location_search_list_text1);
            subtitleView = itemView.findViewById(R.id.listview_cell_location_search_list_text2);
            // The holder is stored as the view's tag so onClick can recover it from the clicked
            // view alone.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        private void bind(SnagLocation location) {

            if (location == null) {
                return;
            }

            StringBuilder locationText = new StringBuilder();
            locationText.append(location.getLocationSummary());

            // Null and empty codes add nothing. For example, summary "Level 2 Kitchen" with code
            // "K12" gives the title "Level 2 Kitchen (K12)".
            if (location.getBimCode() != null && !"".equals(location.getBimCode())) {
                locationText.append(" (");
                locationText.append(location.getBimCode());
                locationText.append(")");
            }

            titleView.setText(locationText.toString());

            DrawingPlan image = locationImages.get(location.getFloorplan());
            if (image != null) {
                subtitleView.setText(image.getPlanName());
            } else {
                // Set explicitly because a recycled row would otherwise keep the previous row's
                // plan name.
                subtitleView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            actions.onLocationSelected(items.get(position));
        }
    }
}
