package app.welsaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ReportListener;
import compat.ColorUtils;

/**
 * The main adapter class used to display registry form information.
 * This adapter supports different types of items (header, section, and GPS location) using RecyclerView.

 * @param context  The context of the calling activity.
 * @param listener The ReportListener to handle interaction events (like clicking the GPS section).
 * @param items    List of rows (label, value, type) representing the form data.
 *
 */
public class WelsaZaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context; // The context of the calling activity
    private final ReportListener listener; // The listener for handling interaction events
    private final boolean gpsCaptured; // Flag to track if GPS coordinates are captured
    private List<Map<String, String>> items; // List of items (label, value, type) to be displayed

    public WelsaZaAdapter(Context context, ReportListener listener, List<Map<String, String>> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Read once at construction, so the GPS row keeps this value until a new adapter is built;
        // setItems does not re-read it.
        gpsCaptured = listener.isGpsCaptured(); // Check if GPS coordinates are already captured
    }

    /**
     * Set new items and refresh the adapter.
     *
     * @param newItems The new list of form data.
     */
    public void setItems(List<Map<String, String>> newItems) {
        // This clears the list the adapter held before the swap, unless the caller passes that
        // same list back.
        if (this.items != newItems) {
            this.items.clear(); // Clear previous items
        }
        this.items = newItems; // Update with new items
        notifyDataSetChanged(); // Notify RecyclerView to refresh views
    }

    @Override
    public int getItemCount() {
        return items.size(); // Return the total number of items
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; the view type comes only from the row's "type" key.
        super.getItemViewType(position);
        Map<String, String> row = items.get(position); // Get the row based on position
        if ("header".equals(row.get("type"))) {
            return 0; // Return 0 for header view
        }
        // Any type other than "header" or "gpsLocation", including a missing one, is shown as a
        // label and value detail row.
        if ("gpsLocation".equals(row.get("type"))) {
            return 2; // Return 2 for GPS location view
        }
        return 1; // Return 1 for section details
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type numbers here must match getItemViewType and onCreateViewHolder: 0 is a
        // header, 2 is GPS, anything else is a detail row.
        if (holder.getItemViewType() == 0) {
            // Bind header data to the header view holder
            ((LabelViewHolder) holder).bindLabel(items.get(position).get("label"));
        } else if (holder.getItemViewType() == 2) {
            // Bind GPS location data to the GPS view holder
            ((GpsViewHolder) holder).bindGps();
        } else {
            // Bind section details to the section view holder
            Map<String, String> row = items.get(position);
            ((DetailViewHolder) holder).bindDetail(row.get("label"), row.get("value"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflate the header view and return a new LabelViewHolder
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, parent, false);
            return new LabelViewHolder(view);
        } else if (viewType == 2) {
            // Inflate the GPS location view and return a new GpsViewHolder
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_location, parent, false);
            return new GpsViewHolder(view);
        } else {
            // Inflate the form detail view and return a new DetailViewHolder
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_registry_form_details, parent, false);
            return new DetailViewHolder(view);
        }
    }

    /**
     * ViewHolder for form details (label-value pairs).
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelText; // TextView for the label
        private final TextView valueText; // TextView for the value

        private DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.form_detail_label_text);
            valueText = itemView.findViewById(R.id.form_detail_value_text);
        }

        /**
         * Bind form detail label and value.
         *
         * @param label The label for the detail (e.g., "Registry Name").
         * @param value The value for the detail (e.g., the actual form name).
         */
        private void bindDetail(String label, String value) {

            labelText.setText(label); // Set the label text

            // The color is set on every bind, in both branches, because recycled holders would
            // otherwise keep red from an earlier pending row.
            if (context.getString(R.string.pending_sync).equals(value)) {
                // Highlight pending sync status in red
                valueText.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                // Set default text color to black
                valueText.setTextColor(context.getResources().getColor(R.color.black));
            }

            valueText.setText(value); // Set the value text
        }
    }

    /**
     * ViewHolder for header items.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout layout; // Layout to wrap the header
        private final TextView labelText; // TextView for header text

        private LabelViewHolder(@NonNull final View view) {
            super(view);
            layout = view.findViewById(R.id.checklist_label_layout);
            labelText = view.findViewById(R.id.checklist_label_text);
            // Set once per holder because the color never changes between rows.
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground)); // Set header text color
        }

        /**
         * Bind the header label to the view.
         *
         * @param labelStr The header label string (e.g., "Form Details").
         */
        private void bindLabel(final String labelStr) {
            labelText.setText(labelStr); // Set header text
            layout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_dark_grey)); // Set background color
        }
    }

    /**
     * ViewHolder for the GPS location section.
     */
    private class GpsViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText; // TextView for the GPS section title
        private final TextView subtitleText; // TextView for the GPS section subtitle
        private final ImageView mapImage; // ImageView for the map
        private final ImageView chevronImage; // ImageView for the chevron indicating action

        private GpsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            subtitleText = itemView.findViewById(R.id.listview_cell_rf_location_text2);
            mapImage = itemView.findViewById(R.id.listview_cell_rf_location_map_image);
            chevronImage = itemView.findViewById(R.id.listview_cell_rf_location_chevron);

            RelativeLayout layout = itemView.findViewById(R.id.gps_section_layout);
            // One listener per holder is enough, since the row's action does not depend on its
            // position.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGpsLocationClicked(); // Handle click event to trigger location action
                }
            });
        }

        /**
         * Bind GPS location data to the view.
         */
        private void bindGps() {
            // Both branches fill the same views so a recycled holder shows the right text, but the
            // chevron is only ever hidden here and never made visible again.
            if (gpsCaptured) {
                // Show GPS captured information if location has been stored
                titleText.setText(R.string.gps_coordinates_captured);
                subtitleText.setText(R.string.your_position_has_been_stored_with_this_form);
                mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
            } else {
                // Show GPS not captured information
                titleText.setText(R.string.gps_coordinates_not_captured);
                subtitleText.setText("");
                mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));
                chevronImage.setVisibility(View.INVISIBLE); // Hide chevron if GPS is not captured
            }
        }
    }
}
