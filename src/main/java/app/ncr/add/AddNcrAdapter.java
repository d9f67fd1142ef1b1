/*
 * Shows the add/edit NCR form as a RecyclerView of typed rows. The "type" entry of each item map
 * picks one of six view types. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from the map's "label" and "sectionType" entries and from
 * InspectionView queries. Taps go to the InspectionView or ItemListView callbacks rather than
 * being handled here. The GPS-enabled, editing and GPS-captured flags are read once in the
 * constructor, while lastLocation is re-read on each bind of the GPS row. The type numbers in
 * getItemViewType, onCreateViewHolder and onBindViewHolder must stay in step, because each holder
 * is cast by its type.
 */
package app.ncr.add;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import app.snag.checklist.ChecklistAdapter;
import compat.ColorUtils;
import app.listeners.InspectionView;
import app.listeners.ItemListView;

public class AddNcrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and to resolve strings, colours and drawables for every holder.
     */
    private final Context context;

    /**
     * Gives form values and state flags and receives row taps; the constructor calls it at once,
     * so it must be non-null when the adapter is built.
     */
    private final InspectionView callbacks;
    /**
     * Gives the photo file list for the images row and handles its add-photo tap.
     */
    private final ItemListView fileCallbacks;
    /**
     * Rows in display order; a map whose "type" is missing or unknown is shown as a section row.
     */
    private List<Map<String, Object>> items;

    /**
     * Copied from callbacks at construction, so a later change is only seen by a newly built
     * adapter.
     */
    private final boolean gpsEnabled;
    /**
     * Shared by all holders: written by LocationViewHolder.bind and read by isLocationClickable
     * straight after it.
     */
    private Location lastLocation;
    private final boolean editing;
    private final boolean gpsCaptured;

    public AddNcrAdapter(Context context, InspectionView callbacks, ItemListView fileCallbacks, List<Map<String, Object>> items){
        this.context = context;
        this.items = items;
        this.callbacks = callbacks;
        this.fileCallbacks = fileCallbacks;
        gpsEnabled = callbacks.isGpsEnabled();
        editing = callbacks.isEditing();
        gpsCaptured = callbacks.isGpsCaptured();
    }

    /**
     * clear() empties the list object held until now, so a caller still holding that reference
     * sees it emptied; the new list is then kept by reference. notifyDataSetChanged rebinds every
     * row, which is how the GPS, pinpoint and photo rows pick up changed callback state.
     */
    public void setItems(List<Map<String, Object>> items){
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty form.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Example: type "header" gives 0, "location" 2, "pinpoint" 3, "images" 4, "gps" 5, and
        // "section", null or any other value gives 1.
        Map<String, Object> mapItem = items.get(position);

        if ("header".equals(mapItem.get("type"))) return 0; // header
        if("location".equals(mapItem.get("type"))) return 2; // add location
        if ("pinpoint".equals(mapItem.get("type"))) return 3; // plan pinpoint
        if ("images".equals(mapItem.get("type"))) return 4; // images
        if ("gps".equals(mapItem.get("type"))) return 5; // gps location

        return 1; // section
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts to the holder class that onCreateViewHolder built for the same type
        // number.
        if (holder.getItemViewType() == 0){ // header
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.bind((String) items.get(position).get("label"));
        }
        else if(holder.getItemViewType() == 2){ // add location
            AddLocationViewHolder locationHolder = (AddLocationViewHolder) holder;
            // For the location row, the "label" entry carries the chosen location name, not a
            // field title.
            locationHolder.bind((String) items.get(position).get("label"));
        }
        else if (holder.getItemViewType() == 3){ // plan pinpoint
            PinpointViewHolder pinpointHolder = (PinpointViewHolder) holder;
            pinpointHolder.bind();
        }
        else if (holder.getItemViewType() == 4){ // images
            PhotosViewHolder photosHolder = (PhotosViewHolder) holder;
            photosHolder.bind();
        }
        else if (holder.getItemViewType() == 5){ // gps location
            LocationViewHolder locViewHolder = (LocationViewHolder) holder;
            locViewHolder.bind();
        }
        else { // section card
            SectionViewHolder secViewHolder = (SectionViewHolder) holder;
            Map<String, Object> sectionItem = items.get(position);
            // The label is the field's current value; sectionType picks its hint, chevron and tap
            // action.
            secViewHolder.bind((String) sectionItem.get("label"), (String) sectionItem.get("sectionType"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == 0){ // header
            // attachToRoot is false because RecyclerView adds the row itself; parent is given only
            // so the layout parameters resolve.
            view = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 2) { // location
            view = LayoutInflater.from(context).inflate(R.layout.list_item_add_location, parent, false);
            viewHolder = new AddLocationViewHolder(view);
        } else if (viewType == 3){ // pinpoint
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint, parent, false);
            viewHolder = new PinpointViewHolder(view);
        } else if (viewType == 4){ // images
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_add_ncr_images, parent, false);
            viewHolder = new PhotosViewHolder(view);
        } else if (viewType == 5){ // gps location
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_location, parent, false);
            viewHolder = new LocationViewHolder(view);
        } else { // section
            // Type 1 and any other number not matched above get the section layout.
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_ncr_add, parent, false);
            viewHolder = new SectionViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * GPS status row: text, map icon, chevron and tappability follow the editing, gpsEnabled,
     * gpsCaptured and lastLocation values.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder{
        private final TextView primaryText, secondaryText;
        private final ImageView mapImage, chevron;
        private final RelativeLayout gpsSection;

        private LocationViewHolder(@NonNull View v) {
            super(v); // the v is the list_item layout
            primaryText = v.findViewById(R.id.listview_cell_rf_location_text1);
            secondaryText = v.findViewById(R.id.listview_cell_rf_location_text2);
            mapImage = v.findViewById(R.id.listview_cell_rf_location_map_image);
            chevron = v.findViewById(R.id.listview_cell_rf_location_chevron);
            gpsSection = v.findViewById(R.id.gps_section_layout);
        }

        private void bind(){
            // Holders are reused, so visibility hidden by an earlier bind is reset first.
            secondaryText.setVisibility(View.VISIBLE);

            // Re-read on every bind so that a rebind after a new fix switches the row from waiting
            // to captured.
            lastLocation = callbacks.getLastLocation();
            chevron.setVisibility(View.VISIBLE);

            // When editing, only whether coordinates were stored for this NCR matters; the live
            // location is ignored.
            if (editing){ // editing ncr
                if (gpsCaptured){ // gps has been captured for this ncr
                    primaryText.setText(R.string.gps_coordinates_captured);
                    secondaryText.setText(R.string.your_position_has_been_stored_with_this_ncr);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                }
                else { // gps not captured for this ncr
                    primaryText.setText(R.string.gps_coordinates_not_captured);
                    secondaryText.setText("");
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));
                    chevron.setVisibility(View.INVISIBLE);
                }
            }
            else { // adding ncr
                // When adding: enabled with a fix shows the captured text, enabled without one
                // shows waiting with no second line, and disabled greys the icon and hides the
                // chevron.
                if (gpsEnabled) { // enabled by user
                    if (lastLocation != null) // valid gps fix rx'd
                    {
                        primaryText.setText(R.string.gps_coordinates_captured);
                        secondaryText.setText(R.string.your_position_will_be_stored_with_this_ncr);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    }
                    else {
                        primaryText.setText(R.string.waiting_for_gps_coordinates);
                        secondaryText.setVisibility(View.GONE);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    }
                }
                else { // disabled by user
                    primaryText.setText(R.string.not_capturing_gps_coordinates);
                    secondaryText.setText(R.string.disabled_by_user);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));
                    chevron.setVisibility(View.INVISIBLE);
                }
            }

            // The tap listener is set only when the row is tappable at bind time.
            if (isLocationClickable()) gpsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onGpsLocationClicked();
                }
            });
        }

        private boolean isLocationClickable(){
            // && binds tighter than ||, so this is (gpsEnabled && lastLocation != null) ||
            // gpsCaptured; for example gpsEnabled false and gpsCaptured true still gives true.
            return  gpsEnabled && lastLocation != null || gpsCaptured;
        }
    }

    /**
     * One editable form field; the whole row is tappable and the action is chosen by the item's
     * sectionType.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView labelText;
        private final ImageView chevron;

        /**
         * The tag sets the hint text and chevron; for example tag "title" with an empty label
         * gives the hint "Title" and no chevron. An unknown tag gives an empty hint and leaves the
         * chevron as the last bind set it.
         */
        private void bind(String label, String tag){
            String text;
            if ("managedBy".equals(tag)) {
                text = "Managed by";
                chevron.setVisibility(View.VISIBLE);
            }
            else if ("title".equals(tag)) {
                text = "Title";
                chevron.setVisibility(View.GONE);
            }
            else if ("category".equals(tag)) {
                text = "Category";
                chevron.setVisibility(View.VISIBLE);
            }
            else if ("raisedAgainst".equals(tag)) {
                text = "Raised against";
                chevron.setVisibility(View.VISIBLE);
            }
            else if ("targetDate".equals(tag)) {
                text = "Target date";
                chevron.setVisibility(View.GONE);
            }
            else if ("details".equals(tag)) {
                text = "Details";
                chevron.setVisibility(View.VISIBLE);
            }
            else {
                text = "";
            }

            // TextView shows a hint only when its text is empty, so the field name appears as a
            // placeholder until a value is set.
            if (label == null || label.length() == 0)
                labelText.setHint(text);

            labelText.setText(label);
            labelText.setTextColor(context.getResources().getColor(R.color.black));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION while the list is being refreshed, and the
            // click is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The item is looked up at tap time rather than captured at bind, so it reflects the
            // list after setItems.
            Map<String, Object> item = items.get(position);
            String label = (String) item.get("label");
            String tag = (String) item.get("sectionType");
            if ("managedBy".equals(tag)) {
                callbacks.onManagedByClicked();
            }
            else if ("title".equals(tag)) callbacks.onTitleClicked(label);
            else if ("category".equals(tag))  callbacks.onCategoryClicked();
            else if ("raisedAgainst".equals(tag))  callbacks.onRaisedAgainstClicked();
            else if ("targetDate".equals(tag))  callbacks.onTargetDateClicked();
            else if ("details".equals(tag)) callbacks.onDetailsClicked();
        }

        private SectionViewHolder(View v) {
            super(v); // the v is the list_item layout
            labelText = v.findViewById(R.id.text1);
            chevron = v.findViewById(R.id.listview_cell_new_ncr_chevron);
            // Registered once per holder; onClick resolves the row from its current position.
            v.setOnClickListener(SectionViewHolder.this);
        }
    }

    /**
     * Location picker row; the name is shown in labelText and valueText stays hidden.
     */
    private class AddLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView labelText;
        private final TextView valueText;

        /**
         * Null or empty value: the text is cleared so the location hint shows. Otherwise the value
         * is written into labelText in black; valueText is hidden in both cases.
         */
        private void bind(String value){
            if (value == null || value.length() == 0) {
                labelText.setText(null); // this is the label
                labelText.setHint(context.getString(R.string.hint_location));

                valueText.setVisibility(View.GONE); // this is the value
            }
            else {
                labelText.setText(value); // this is the value
                labelText.setTextColor(context.getResources().getColor(R.color.black));
                valueText.setVisibility(View.GONE);
            }
        }

        /**
         * Reads isEditing() at tap time instead of the editing flag cached in the constructor.
         */
        @Override
        public void onClick(View view) {
            // The location can only be chosen when adding a new ncr
            if (!callbacks.isEditing()) callbacks.onLocationClicked();
        }

        private AddLocationViewHolder(View v) {
            super(v); // the v is the list_item layout
            labelText = v.findViewById(R.id.labelText);
            valueText = v.findViewById(R.id.valueText);
            v.setOnClickListener(AddLocationViewHolder.this);
        }
    }

    /**
     * Plan pinpoint row; tapping it always forwards to onPinpointClicked, whether or not a
     * pinpoint is set.
     */
    private class PinpointViewHolder extends RecyclerView.ViewHolder{
        private final TextView labelText;
        private final ImageView pinpointImage;
        private final ConstraintLayout pinpointSection;

        private void bind(){
            // The set and unset cases differ only in label colour, text and image.
            if (callbacks.isPinpointSet()) { // If the pinpoint has been set
                labelText.setTextColor(ColorUtils.getColor(context, R.color.black));
                labelText.setText(R.string.plan_pinpoint_set);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                pinpointSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onPinpointClicked();
                    }
                });
            }
            else if (!callbacks.isPinpointSet()){ // If the pinpoint has not been set yet
                labelText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                labelText.setText(R.string.plan_pinpoint);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);
                pinpointSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onPinpointClicked();
                    }
                });
            }
        }

        private PinpointViewHolder(@NonNull View v) {
            super(v); // the v is the list_item layout
            // labelText2 and chevron are only set up here: the secondary label is hidden and the
            // chevron shown once per holder, and the section background is removed.
            TextView labelText2 = v.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            labelText = v.findViewById(R.id.listview_cell_rf_location_text1);
            pinpointImage = v.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            ImageView chevron = v.findViewById(R.id.listview_cell_rf_location_chevron);
            pinpointSection = v.findViewById(R.id.pinpoint_section_layout);

            chevron.setVisibility(View.VISIBLE);
            labelText2.setVisibility(View.GONE);
            pinpointSection.setBackground(null);
        }
    }

    /**
     * Static because it uses no adapter state, only the label passed to bind.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        private void bind(String value){
            titleText.setText(value);
        }

        private HeaderViewHolder(@NonNull View v) {
            super(v); // the v is the list_item layout
            // TextView for the list header
            titleText = v.findViewById(R.id.list_header_title);
        }
    }

    private class PhotosViewHolder extends RecyclerView.ViewHolder{

        private final RecyclerView photoRecyclerView;

        /**
         * A new ChecklistAdapter is built from getFiles() on every bind, so the photo list shows
         * the files present when the row was last bound.
         */
        private void bind(){
            ChecklistAdapter checklistAdapter = new ChecklistAdapter(context, fileCallbacks.getFiles(), fileCallbacks);
            photoRecyclerView.setAdapter(checklistAdapter);
        }

        private PhotosViewHolder(View v) {
            super(v); // the v is the list_item layout
            TextView addPhoto = v.findViewById(R.id.photo_icon_text);
            photoRecyclerView = v.findViewById(R.id.photo_recycler_view);
            // Layout manager and divider are set once here; adding the decoration in bind would
            // stack another divider on each rebind.
            photoRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            photoRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            addPhoto.setOnClickListener(new View.OnClickListener() {// On click listener for the TextView
                @Override
                public void onClick(View view) {
                    fileCallbacks.onAddPhotoClicked();
                }
            });
        }
    }
}
