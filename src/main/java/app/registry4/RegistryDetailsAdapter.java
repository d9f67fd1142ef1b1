/*
 * Renders a list of string maps as three kinds of row, chosen by each map's "type" key: "header"
 * gives a section label, "gpsLocation" gives a row showing whether GPS was captured, and any other
 * value gives a label/value row. getItemViewType maps the key to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back and fills it from the
 * map's "label" and "value" entries. Whether GPS was captured is read from the ExportListener
 * once, in the constructor. Tapping the GPS row calls back to the same listener.
 */
package app.registry4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ExportListener;

public class RegistryDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type constants returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int ROW_TYPE_HEADER        = 0;
    private final int ROW_TYPE_LABEL_VALUE   = 1;
    private final int ROW_TYPE_GPS_LOCATION  = 2;

    private final ExportListener actions;
    private final Context        context;
    /**
     * Read once at construction; replaceItems does not refresh it.
     */
    private final boolean        gpsCaptured;

    private List<Map<String, String>> items;


    /**
     * When a different list is passed in, the old list is emptied first, so the caller's previous
     * list object ends up empty too. Passing the same list skips the clear; otherwise the new data
     * would be wiped before it is shown.
     */
    public void replaceItems(List<Map<String, String>> data) {
        if (this.items != data) {
            this.items.clear();
        }
        this.items = data;
        notifyDataSetChanged();
    }


    public RegistryDetailsAdapter(Context context, ExportListener actions, List<Map<String, String>> items) {
        this.context = context;
        this.actions = actions;
        this.items   = items;
        this.gpsCaptured = actions.hasGpsLocation();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == ROW_TYPE_HEADER) {
            // Inflate the ChecklistLabel layout
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, viewGroup, false);
            return new ChecklistLabelViewHolder(view);

        } else if (viewType == ROW_TYPE_GPS_LOCATION) {
            // Inflate the WelsaZaLocation layout
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_location, viewGroup, false);
            return new GpsLocationViewHolder(view);

        } else {
            // Inflate the WelsaZaDetails layout
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_registry_form_details, viewGroup, false);
            return new DetailViewHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Defaults to a label/value row, so a map with a missing or unknown "type" still renders
        // as a detail row.
        int     result = ROW_TYPE_LABEL_VALUE;
        String  type;
        super.getItemViewType(position);

        Map<String, String> map = items.get(position);
        type = map.get("type");

        if("header".equals(type)){
            result = ROW_TYPE_HEADER;
        }else if("gpsLocation".equals(type)){
            result = ROW_TYPE_GPS_LOCATION;
        }
        return result;
    }

    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's view type was fixed when it was created for that type, so each cast below
        // matches the class inflated in onCreateViewHolder.
        if (viewHolder.getItemViewType() == ROW_TYPE_HEADER) {
            ChecklistLabelViewHolder holder = (ChecklistLabelViewHolder) viewHolder;
            // Header maps need only a "label"; any "value" they carry is ignored.
            holder.bindLabel(items.get(position).get("label"));

        }else if (viewHolder.getItemViewType() == ROW_TYPE_GPS_LOCATION) {
            GpsLocationViewHolder holder = (GpsLocationViewHolder) viewHolder;
            holder.bindGpsState();

        }else{
            DetailViewHolder holder = (DetailViewHolder) viewHolder;
            Map<String, String> map = items.get(position);
            // A null label or value passes straight through to setText.
            holder.bind(map.get("label"), map.get("value"));
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }


    private class DetailViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelText;
        private final TextView valueText;

        private DetailViewHolder(View view) {
            super(view);
            this.labelText = view.findViewById(R.id.form_detail_label_text);
            this.valueText = view.findViewById(R.id.form_detail_value_text);
        }

        
        private void bind(String label, String value) {
            this.labelText.setText(label);
            // If the value is the pending sync text, change the color to red, otherwise black.
            if(context.getString(R.string.pending_sync).equals(value)){
                valueText.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                valueText.setTextColor(context.getResources().getColor(R.color.black));
            }
            this.valueText.setText(value);
        }

    }


    private class ChecklistLabelViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout layout;
        private final TextView  labelText;

        private ChecklistLabelViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.checklist_label_layout);
            this.labelText = view.findViewById(R.id.checklist_label_text);
            // The header text colour never varies, so it is set once when the holder is created
            // rather than on each bind.
            this.labelText.setTextColor(ContextCompat.getColor(context, R.color.belnoVioBackground));
        }

        
        private void bindLabel(String label) {
            this.labelText.setText(label);
            // The background is set on every bind, so a recycled header always shows the dark
            // grey.
            layout.setBackgroundColor(ContextCompat.getColor(context,R.color.checklist_dark_grey));
        }

    }


    private class GpsLocationViewHolder extends RecyclerView.ViewHolder {

        private final TextView  titleText;
        private final TextView  subtitleText;
        private final ImageView mapImage;
        private final ImageView chevron;

        
        private GpsLocationViewHolder(View view) {
            super(view);
            this.titleText    = view.findViewById(R.id.listview_cell_rf_location_text1);
            this.subtitleText = view.findViewById(R.id.listview_cell_rf_location_text2);
            this.mapImage     = view.findViewById(R.id.listview_cell_rf_location_map_image);
            this.chevron      = view.findViewById(R.id.listview_cell_rf_location_chevron);

            // The click listener is set once per holder, because the callback does not depend on
            // which position is bound.
            RelativeLayout layout = view.findViewById(R.id.gps_section_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.onGpsLocationClicked();
                }
            });
        }

        
        private void bindGpsState() {
            
            // gpsCaptured is fixed for the adapter's life, so every GPS holder takes the same
            // branch; the chevron hidden in the else branch never needs to be shown again.
            if (gpsCaptured) {
                titleText.setText(R.string.gps_coordinates_captured);
                subtitleText.setText(R.string.your_position_has_been_stored_with_this_form);
                mapImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cell_map_colour));
            } else {
                titleText.setText(R.string.gps_coordinates_not_captured);
                subtitleText.setText("");
                mapImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cell_map_grey));
                chevron.setVisibility(View.INVISIBLE);
            }
       }

    }
   
}
