/*
 * A RecyclerView adapter that draws an inspection form from a list of row maps, each keyed by
 * "type", "object", "object2" and "value". getItemViewType turns the "type" string into a
 * view-type number, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts
 * the holder and calls its bind method with the row's objects. When the user acts, the holders
 * call the ChecklistCommentView listener, which creates or updates model objects. The holders
 * store any returned object back into the row map under "object2" and request a rebind. The
 * inspection's status, the session's access flags, the selection history and the selected position
 * are shared by all holders.
 */
package app.checklist3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistField;
import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.checklist2.InspectionFieldValue;
import compat.ColorUtils;
import app.dialogs.DialogHelper;
import app.listeners.ChecklistCommentView;
import app.prefs.SessionPreferences;
import app.util.AppLog;
import app.util.KeyboardUtils;
import app.util.StringTruncator;
import app.util.TintedDrawables;

import model2.Snag;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only as the tag for AppLog calls in FieldViewHolder; the value has no meaning of its
     * own.
     */
    private static final String TAG = "a";
    private final Context context;
    /**
     * Access flags read from here (hasFullAccess, isRoleThree) decide which click and change
     * listeners the holders attach, so a user without either flag gets a read-only form.
     */
    private final SessionPreferences settings;
    /**
     * The caller's list itself, not a copy: holders write new answers and field values into these
     * maps under "object2", so the caller sees every change without being told.
     */
    private final List<Map<String,Object>> items;
    /**
     * Append-only history of one-entry maps from row position to the selected position at the time
     * of a tap; bindChecklistItem scans it to restore which side of a card a row shows.
     */
    private final List<Map<Integer,Object>> selections;
    private final Inspection checklist;
    private final ChecklistCommentView listener;
    /**
     * Position of the checklist card currently flipped to its back side, or NO_POSITION when no
     * card is flipped; shared by every ChecklistViewHolder.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Replaced with a fresh one-element array on every bindGps, so it always holds the listener's
     * latest location at bind time.
     */
    private Location[] locations;
    /**
     * The three GPS flags are read from the listener once, in the constructor; bindGps renders
     * from these copies, so a later change to the listener's flags shows only in a new adapter.
     */
    private final boolean gpsWillStore;
    private final boolean gpsEnabled;


    private final boolean gpsStored;

    /**
     * Keeps the caller's row list, reads the GPS state from the listener and starts with an empty
     * selection history, so every checklist card first shows its front side.
     */
    public ChecklistAdapter(Context context, ChecklistCommentView listener, Inspection checklist, List<Map<String,Object>> items, RecyclerView recyclerView) {
        this.context = context;
        this.settings = new SessionPreferences(context);
        this.items = items;
        this.checklist = checklist;
        this.listener = listener;

        this.selections = new ArrayList<>();

        // Captures the location available at construction; bindGps replaces this before it reads
        // it.
        this.locations = new Location[]{listener.getLocation()};

        gpsWillStore = listener.isGpsWillStore();
        gpsEnabled = listener.isGpsEnabled();
        gpsStored = listener.isGpsStored();
    }

    /**
     * Rebinds every row, for example after the caller has changed the shared row list or the
     * inspection status.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the row's saved field value and rebinds only that row; the date and time pickers in
     * FieldViewHolder.onClick are given this same adapter position.
     */
    public void updateItem(InspectionFieldValue fieldValue, int position) {
        items.get(position).put("object2", fieldValue);
        notifyItemChanged(position);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        Map<String,Object> item = items.get(position);
        if ("header".equals( item.get("type") )) {
            return 0;
        }
        else if ("pinpointLocationSection".equals( item.get("type") )) {
            return 6;
        }
        else if ("checklistLocationSection".equals( item.get("type") )) {
            return 1;
        }
        else if ("checklistSubcontractorSection".equals( item.get("type") )) {
            return 5;
        }
        else if ("checklistFieldSection".equals( item.get("type") )) {
            return 2;
        }
        else if ( "gpsLocation".equals( item.get("type") )) {
            return 4;
        }
        else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 0) {
            LabelViewHolder viewHolder = (LabelViewHolder) holder;
            Map<String,Object> item = items.get(position);
            if (item != null) {
                Object object = item.get("object");
                Object object2 = item.get("object2");
                String value = (String) item.get("value");

                if (object != null) {
                    viewHolder.bindLabel(object, object2 ,value);
                }
            }
        }
        else if (holder.getItemViewType() == 6) {
            PinpointViewHolder viewHolder = (PinpointViewHolder) holder;
            viewHolder.bindPinpoint();
        }
        else if (holder.getItemViewType() == 1) {
            LocationViewHolder viewHolder = (LocationViewHolder) holder;
            Map<String,Object> item = items.get(position);
            // Location and subcontractor rows carry only a display name in "object"; an empty or
            // null name makes the holder show a hint instead.
            viewHolder.bindLocation( (String) item.get("object"));
        }
        else if (holder.getItemViewType() == 5) {
            SubcontractorViewHolder viewHolder = (SubcontractorViewHolder) holder;
            Map<String,Object> item = items.get(position);
            viewHolder.bindSubcontractor( (String) item.get("object"));
        }
        else if (holder.getItemViewType() == 2) {
            FieldViewHolder viewHolder = (FieldViewHolder) holder;
            Map<String,Object> item = items.get(position);
            // A field row pairs its ChecklistField definition with the saved InspectionFieldValue,
            // which is null until the user has entered a value.
            viewHolder.bindField((ChecklistField) item.get("object") , (InspectionFieldValue) item.get("object2") );
        }
        else if (holder.getItemViewType() ==4) {
            GpsViewHolder viewHolder = (GpsViewHolder) holder;
            viewHolder.bindGps();
        }
        else {
            ChecklistViewHolder viewHolder = (ChecklistViewHolder) holder;
            Map<String,Object> item = items.get(position);
            if (item != null) {
                ChecklistItem checklistItem = (ChecklistItem) item.get("object");
                if (checklistItem != null) {
                    viewHolder.bindChecklistItem(checklistItem, (ChecklistAnswer) item.get("object2"), (String) item.get("value"), position);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, parent, false);
            return new LabelViewHolder(view);
        }
        else if (viewType == 1 ) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_add_location, parent, false);
            return new LocationViewHolder(view);
        }
        else if (viewType == 6 ) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint, parent, false);
            return new PinpointViewHolder(view);
        }
        else if (viewType == 5 ) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_add_location, parent, false);
            return new SubcontractorViewHolder(view);
        }
        else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_field, parent, false);
            return new FieldViewHolder(view);
        }
        else if (viewType == 4) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_cell_add_checklist_location, parent, false);
            return new GpsViewHolder(view);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_value, parent, false);
            return new ChecklistViewHolder(view);
        }
    }

    /**
     * Pinpoint row: shows whether a plan pinpoint is set and, when allowed, opens the pinpoint
     * screen through the listener on tap.
     */
    private class PinpointViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final TextView valueView;
        private final ImageView mapImage;
        private final ConstraintLayout sectionLayout;

        private void bindPinpoint() {
            labelView.setText(R.string.pinpoint_location);
            // A tag of 0 or -1 hides the whole section. The same two tag values also hide the snag
            // icon and the create-snag prompt in ChecklistViewHolder.
            if (checklist.getTag() == 0 || checklist.getTag() == -1) {
               sectionLayout.setVisibility(View.GONE);
            }
            else {
                // With a pinpoint set the row opens the pinpoint screen even when the inspection
                // is closed, so an existing pinpoint can still be viewed.
                if (checklist.hasPinpoint()) {

                    valueView.setTextColor(ColorUtils.getColor(context, R.color.black));
                    valueView.setText(R.string.plan_pinpoint_set);
                    mapImage.setImageResource(R.drawable.tap_to_action_pinpoint_set);

                    sectionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.openPinpoint();
                        }
                    });

                    labelView.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));

                } else if (checklist.hasBeenUploaded()){
                    valueView.setTextColor(ColorUtils.getColor(context, R.color.black));
                    valueView.setText(R.string.a_plan_pinpoint_was_not_set);
                    mapImage.setImageResource(R.drawable.tap_to_action_pinpoint);

                    labelView.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));

                } else {
                    // Not uploaded and no pinpoint: shows the hint, and only an inspection whose
                    // status is not "closed" gets the tap-to-open listener.
                    valueView.setHint(R.string.plan_pinpoint);
                    mapImage.setImageResource(R.drawable.tap_to_action_pinpoint);

                    if (!checklist.getStatus().equals("closed")) {
                        sectionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.openPinpoint();
                            }
                        });
                    }

                    labelView.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));

                }

                // Restores visibility that an earlier bind with tag 0 or -1 may have set to GONE
                // on this recycled holder.
                sectionLayout.setVisibility(View.VISIBLE);
            }


        }

        private PinpointViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            valueView = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            mapImage = itemView.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            ImageView chevronImage = itemView.findViewById(R.id.listview_cell_rf_location_chevron);
            sectionLayout = itemView.findViewById(R.id.pinpoint_section_layout);

            // The chevron is hidden once when the holder is created, and binding never shows it
            // again.
            chevronImage.setVisibility( View.INVISIBLE);

        }

    }

    /**
     * GPS row: chooses one of five displays from the adapter's three GPS flags and the current
     * location. Every bind first makes the value text and the chevron visible again, because some
     * branches hide them.
     */
    private class GpsViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final TextView valueView;
        private final ImageView mapImage;
        private final ImageView chevronImage;

        private void bindGps() {
            valueView.setVisibility( View.VISIBLE );

            // Reads the listener's location again on every bind, so a location that arrives later
            // shows after the next rebind of this row.
            locations = new Location[] {listener.getLocation()};
            Location location = locations[0];
            chevronImage.setVisibility( View.VISIBLE );

            // GPS off: if a position was already stored it shows as captured in colour. Otherwise
            // it shows as not captured in grey, with empty value text and no chevron.
            if (!gpsEnabled) {
                // If GPS is disabled
                if (gpsStored) {
                    // if GPS has already been captured
                    labelView.setText(R.string.gps_coordinates_captured);
                    valueView.setText(R.string.your_position_has_been_stored_with_this_list);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                }
                else {
                    // if GPS has not been captured
                    labelView.setText(R.string.gps_coordinates_not_captured);
                    valueView.setText("");
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));

                    chevronImage.setVisibility( View.INVISIBLE);
                }
            }
            else {
                // GPS on and set to store: a known location shows as captured. Without one the row
                // waits, hiding the value text but keeping the colour map icon.
                if (gpsWillStore) {
                    if (location != null) {
                        labelView.setText(R.string.gps_coordinates_captured);
                        valueView.setText(R.string.your_position_will_be_stored_with_this_list);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    } else {
                        // no location available yet
                        labelView.setText(R.string.waiting_for_gps_coordinates);
                        valueView.setVisibility(View.GONE);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    }
                }
                else {
                    // GPS enabled but user has indicated they do not wish to add GPS
                    labelView.setText(R.string.not_capturing_gps_coordinates);
                    valueView.setText(R.string.disabled_by_user);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));

                    chevronImage.setVisibility( View.INVISIBLE);
                }
            }
        }

        private GpsViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.listview_cell_add_checklist_location_text1);
            valueView = itemView.findViewById(R.id.listview_cell_add_checklist_location_text2);
            mapImage = itemView.findViewById(R.id.listview_cell_add_checklist_location_map_image);
            chevronImage =  itemView.findViewById(R.id.listview_cell_add_checklist_location_chevron);
            RelativeLayout gpsLayout = itemView.findViewById(R.id.gps_section_layout);

            // The tap listener is attached once, at creation, and calls openGps whatever state the
            // row later shows.
            gpsLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openGps();
                }
            });
        }
    }

    /**
     * Checklist item card. The front holds the answer buttons and status icons; the back holds
     * lists of norbenix, comments and attachments. The same holder also handles the image-source
     * dialog choice.
     */
    private class ChecklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener {

        private final ConstraintLayout labelLayout;
        private final TextView labelText;
        private final TextView lastChangedText;
        private final ImageView milestoneImage;
        private final ImageView milestoneBackImage;
        private final ImageView snagImage;
        private final ImageView photoImage;
        private final ImageView commentImage;
        private final ImageView filesImage;
        private final TextView detailLabelText;
        private final TextView detailValueText;
        private final LinearLayout leftLayout;
        private final Button yesButton;
        private final Button noButton;
        private final Button notInspectedButton;
        private final Button notApplicableButton;

        private final LinearLayout frontLayout;
        private final CardView cardBack;
        private final Button returnButton;
        private final TextView backLabelText;
        private final TextView norbenixText;
        private final RecyclerView norbenixRecyclerView;
        private final LinearLayout addCommentLayout;
        private final RecyclerView commentsRecyclerView;
        private final LinearLayout addPhotoLayout;
        private final RecyclerView attachmentsRecyclerView;

        /**
         * These three lists are kept by the holder between binds; when a bind has a null answer
         * they are not reloaded and keep the lists from the previous bind.
         */
        private List<Snag> norbenix;
        private List<InspectionComment> comments;
        private List<ChecklistAttachment> attachments;

        /**
         * True while this holder's image-source dialog is showing; it stops a second dialog from
         * being shown on a repeated tap.
         */
        private boolean dialogOpen;

        /**
         * Builds both sides of the card. It sets the milestone icons and header colour, restores
         * which side is shown, highlights the chosen answer button, and loads the snag, comment
         * and attachment lists into the back side. Icon states depend on whether an answer exists,
         * on the inspection status and on the access flags.
         */
        private void bindChecklistItem(final ChecklistItem item, final ChecklistAnswer answer, String itemNumber, final int position) {

            // A milestone item gets " - Milestone " appended to its number, so "4" becomes "4 -
            // Milestone ". Its icon shows only when a hold colour is set.
            if (item.isHoldEnabled()) {
                itemNumber += " - Milestone ";
                if (item.getHoldColour() != null) {
                    milestoneImage.setVisibility(View.VISIBLE);
                    milestoneBackImage.setVisibility(View.VISIBLE);

                    milestoneImage.setImageDrawable(loadMilestoneIcon(item));
                    milestoneBackImage.setImageDrawable(loadMilestoneIcon(item));
                }
                else {
                    milestoneImage.setVisibility(View.GONE);
                    milestoneBackImage.setVisibility(View.GONE);
                }

            }
            else {
                milestoneImage.setVisibility(View.GONE);
                milestoneBackImage.setVisibility(View.GONE);
            }

            // An unanswered item gets a light blue header and hides all four status icons. An
            // answered one gets light grey, and its photo, comment and files icons become visible.
            if (answer == null) {
                labelText.setText(itemNumber);
                backLabelText.setText(itemNumber);
                labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_blue));
                snagImage.setVisibility(View.INVISIBLE);
                photoImage.setVisibility(View.INVISIBLE);
                commentImage.setVisibility(View.INVISIBLE);
                filesImage.setVisibility(View.INVISIBLE);
            }
            else {
                labelText.setText(itemNumber);
                backLabelText.setText(itemNumber);
                labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));

                // The snag icon is shown only for answer "2", which the no button writes, and only
                // when the inspection tag is neither -1 nor 0. The same condition gates the
                // create-snag prompt in onClick.
                if (answer.getAnswer().equals("2") && (checklist.getTag() != -1) && (checklist.getTag() != 0)) {
                    snagImage.setVisibility(View.VISIBLE);
                }
                else {
                    snagImage.setVisibility(View.INVISIBLE);
                }
                photoImage.setVisibility(View.VISIBLE);
                commentImage.setVisibility(View.VISIBLE);
                filesImage.setVisibility(View.VISIBLE);

            }

            detailLabelText.setText(item.getItemText());

            leftLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.action_bar_background));

            String itemInfo = item.getItemInfo();
            if (itemInfo != null && !itemInfo.equals("")) {
                detailValueText.setText(itemInfo);
                detailValueText.setVisibility(View.VISIBLE);
            }
            else {
                detailValueText.setVisibility(View.GONE);
            }

            // restore which side of the card was last shown for this position
            if (selections.size() > 0) {
                // Walks the whole history so the latest entry for this position wins. Example:
                // tapping files on row 3 adds {3:3}, and the rebind shows the back. Tapping return
                // then adds {3:NO_POSITION}, and the next rebind finds that later entry and shows
                // the front again.
                for (int i = 0; i < selections.size(); i++) {
                    Map<Integer, Object> map = selections.get(i);
                    if (map.containsKey(position)) {
                        Object object = map.get(position);
                        selectedPosition = (Integer) object;
                    }
                }
            }

            // Captured as final so the click listeners below can toggle using the state the card
            // had when it was bound.
            final boolean alreadySelected = position == selectedPosition;

            frontLayout.setVisibility( alreadySelected ? View.GONE : View.VISIBLE );
            cardBack.setVisibility( alreadySelected ? View.VISIBLE : View.GONE);
            cardBack.setActivated(alreadySelected);

            // The files icon flips the card. It sets selectedPosition to this row, or clears it if
            // this row was already flipped, records the choice in the history and rebinds the row
            // so the new side is drawn.
            filesImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = alreadySelected ? RecyclerView.NO_POSITION : position;
                    HashMap<Integer, Object> selectedMap = createSelectionMap(position, selectedPosition);
                    selections.add(selectedMap);
                    notifyItemChanged(position);
                }
            });


            // Return makes the same toggle and history entry as the files icon; the rebind it
            // requests is what finally sets which side is visible.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frontLayout.setVisibility( alreadySelected ? View.GONE : View.VISIBLE );
                    frontLayout.setVisibility( alreadySelected ? View.VISIBLE : View.GONE );
                    frontLayout.setActivated (alreadySelected);
                    selectedPosition = alreadySelected ? RecyclerView.NO_POSITION : position;
                    HashMap<Integer, Object> selectedMap = createSelectionMap(position, selectedPosition);
                    selections.add(selectedMap);
                    notifyItemChanged(position);
                }
            });

            // Greys the answer button text for a closed inspection; no listeners were attached to
            // the buttons in that case either, in the holder constructor.
            if (checklist.getStatus().equals("closed")) {

                int grey = Color.parseColor("#c6c6c6");
                yesButton.setTextColor(grey);
                noButton.setTextColor(grey);
                notInspectedButton.setTextColor(grey);
                notApplicableButton.setTextColor(grey);
            }

            // Only one answer button is highlighted: codes "1" to "4" match the yes, no, not
            // inspected and not applicable buttons in the order onClick writes them. Clearing the
            // other three resets highlights left by a recycled holder.
            if (answer == null) {
                yesButton.setBackground( null );
                noButton.setBackground( null );
                notInspectedButton.setBackground( null );
                notApplicableButton.setBackground( null );
            }
            else {
                switch (answer.getAnswer()) {
                    case "1":
                        yesButton.setBackgroundColor(ColorUtils.getColor(context, R.color.action_bar_background));
                        noButton.setBackground(null);
                        notInspectedButton.setBackground(null);
                        notApplicableButton.setBackground(null);
                        break;
                    case "2":
                        noButton.setBackgroundColor(ColorUtils.getColor(context, R.color.action_bar_background));
                        yesButton.setBackground(null);
                        notInspectedButton.setBackground(null);
                        notApplicableButton.setBackground(null);
                        break;
                    case "3":
                        notInspectedButton.setBackgroundColor(ColorUtils.getColor(context, R.color.action_bar_background));
                        yesButton.setBackground(null);
                        noButton.setBackground(null);
                        notApplicableButton.setBackground(null);
                        break;
                    case "4":
                        notApplicableButton.setBackgroundColor(ColorUtils.getColor(context, R.color.action_bar_background));
                        yesButton.setBackground(null);
                        noButton.setBackground(null);
                        notInspectedButton.setBackground(null);
                        break;
                }
            }

            if (answer != null) {


                norbenix = new ArrayList<>();

                // The listener's list replaces the empty list made on the line above; the code
                // below calls size() on it, so the listener must not return null.
                norbenix = listener.getNorbenix(answer);

                // With any entries the snag icon uses its active image, and a closed inspection
                // shows a grey-tinted version of the same image.
                if (norbenix.size() > 0) {
                    norbenixText.setVisibility(View.VISIBLE);
                    if (!checklist.getStatus().equals("closed")) {
                        snagImage.setImageResource( R.drawable.ic_action_checklist_add_snag_active);
                    }
                    else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context,R.drawable.ic_action_checklist_add_snag_active );
                        snagImage.setImageDrawable(mDrawable);
                    }
                } else {
                    norbenixText.setVisibility(View.GONE);
                    if (!checklist.getStatus().equals("closed")) {
                        snagImage.setImageResource(R.drawable.ic_action_checklist_add_snag);
                    }
                    else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context,R.drawable.ic_action_checklist_add_snag );
                        snagImage.setImageDrawable(mDrawable);
                    }

                    // Users with role three do not see the snag icon when there are no norbenix. They
                    // get no snag click listener either.
                    if (settings.isRoleThree()){
                        snagImage.setVisibility(View.GONE);
                    }
                }

                // The back side's snag list is rebuilt from the freshly loaded entries on every
                // bind that has an answer.
                SnagListAdapter adapter = new SnagListAdapter(context, listener, norbenix);

                norbenixRecyclerView.setAdapter(adapter);
            }


            // Adding a comment needs an inspection that is not "closed" and either full access or
            // role three; otherwise the add row is hidden rather than left without a listener.
            if ((!checklist.getStatus().equals("closed")) && (settings.hasFullAccess() || settings.isRoleThree())) {

                addCommentLayout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment editor receives the answer bound at this time, which may be
                        // null for an item not yet answered.
                        listener.openCommentEditor(ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT,null,item,answer);
                    }
                });
            }
            else {
                addCommentLayout.setVisibility(View.GONE);
            }

            if (answer != null) {
                // Comments are loaded only for an answered item; the comment icon switches to its
                // active image when the list is non-empty and is grey-tinted when the inspection
                // is closed.
                comments = listener.getComments(answer);

                if (comments.size() > 0) {
                    if (!checklist.getStatus().equals("closed")) {
                        commentImage.setImageResource(R.drawable.ic_action_checklist_comment_active);
                    } else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context, R.drawable.ic_action_checklist_comment_active);
                        commentImage.setImageDrawable(mDrawable);
                    }
                } else {
                    if (!checklist.getStatus().equals("closed")) {
                        commentImage.setImageResource(R.drawable.ic_action_checklist_comment);
                    } else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context, R.drawable.ic_action_checklist_comment);
                        commentImage.setImageDrawable(mDrawable);
                    }
                }
            }

            // The comment list adapter is rebuilt on every bind, even without an answer, using
            // whatever comment list this holder last loaded.
            ChecklistCommentAdapter adapter = new ChecklistCommentAdapter(context, comments,listener,item,answer);
            commentsRecyclerView.setAdapter(adapter);

            // Same permission rule as the add-comment row: the photo row opens the image-source
            // dialog only for an inspection that is not closed and a user with full access or role
            // three.
            if ((!checklist.getStatus().equals("closed")) && (settings.hasFullAccess()|| settings.isRoleThree())) {
              addPhotoLayout.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImageSourceDialog();
                  }
              });
            }
            else {
                addPhotoLayout.setVisibility(View.GONE);
            }

            if (answer != null) {
                // For an open inspection both branches call updateCameraIcon, which alone decides
                // whether the camera is red. A closed inspection shows a grey camera, active when
                // attachments exist.
                attachments = listener.getAttachments(answer);
                if (attachments.size() > 0) {
                    if (!checklist.getStatus().equals("closed")) {
                        updateCameraIcon(item, attachments, answer);
                    } else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context, R.drawable.ic_action_checklist_camera_active);
                        photoImage.setImageDrawable(mDrawable);
                    }
                } else {
                    if (!checklist.getStatus().equals("closed")) {
                        updateCameraIcon(item, attachments, answer);
                    } else {
                        Drawable mDrawable = TintedDrawables.tintGrey(context, R.drawable.ic_action_checklist_camera);
                        photoImage.setImageDrawable(mDrawable);
                    }
                }
            }

            ChecklistAttachmentAdapter attachmentAdapter = new ChecklistAttachmentAdapter(context,  attachments,listener,checklist,answer);

            attachmentsRecyclerView.setAdapter(attachmentAdapter);

            // The files icon changes only after norbenix, comments and attachments have each been
            // loaded at least once by this holder. Before that, the icon from the layout or from a
            // recycled row stays.
            if (norbenix != null && comments != null && attachments != null) {
                if (norbenix.size() > 0 || comments.size() > 0 || attachments.size() > 0) {
                    filesImage.setImageResource(R.drawable.ic_action_checklist_all_files_active);
                } else {
                    filesImage.setImageResource(R.drawable.ic_action_checklist_all_files);
                }
            }

            if (answer != null) {
                // Only answered items get the "Last edited by" text; an unanswered bind leaves
                // whatever text the recycled holder last showed.
                lastChangedText.setText(buildLastEditedText(answer));
            }
        }

        /**
         * Builds "Last edited by <name> on <date>". The name falls back from last editor to
         * creator to "unknown user", and the date from last-edited to created to "unknown date".
         * Example: with no editor or creator name and only a created date, the result is "Last
         * edited by unknown user on 05/03/2021 14:07:09".
         */
        private String buildLastEditedText(ChecklistAnswer answer) {

            StringBuilder sb = new StringBuilder();
            sb.append("Last edited by ");
            if (answer.getLastEditedUsername() != null) {
                sb.append(answer.getLastEditedUsername());
            }
            else {
                if (answer.getCreatedUsername() != null) {
                    sb.append(answer.getCreatedUsername());
                }
                else {
                    sb.append("unknown user");
                }
            }
            sb.append(" on ");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            // A date equal to new Date(0), the epoch, counts as unset in the same way as null, so
            // the next fallback is used.
            if (answer.getDateLastEditedClient() != null && !answer.getDateLastEditedClient().equals(new Date(0))) {
                sb.append(sdf.format(answer.getDateLastEditedClient()));
            }
            else if (answer.getDateCreatedClient() != null && !answer.getDateCreatedClient().equals(new Date(0))){
                sb.append(sdf.format(answer.getDateCreatedClient()));
            }
            else {
                sb.append("unknown date");
            }

            return sb.toString();
        }



        /**
         * Maps the item's hold colour to a drawable name, so "#12abcd" becomes "hex_12abcd_list".
         * If no drawable of that name exists it falls back to the default hex_00a8ae_list icon.
         * The colour must not be null, which bindChecklistItem checks before calling.
         */
        private Drawable loadMilestoneIcon(ChecklistItem item) {

            Drawable retDrawable = ColorUtils.getDrawable(context, R.drawable.hex_00a8ae_list);

            String itemColour = item.getHoldColour();
            itemColour = itemColour.replace("#", "hex_");
            itemColour += "_list";

            // getIdentifier returns 0 when no resource has that name, which is what keeps the
            // default icon.
            int resID = context.getResources().getIdentifier(itemColour, "drawable", context.getPackageName());

            if (resID != 0) {
                retDrawable = ColorUtils.getDrawable(context, resID);
            }

            return retDrawable;
        }

        /**
         * Wraps a single position-to-selection pair in its own map so each tap becomes one entry
         * in the selections history.
         */
        private HashMap<Integer, Object> createSelectionMap(Integer position, Object selectPos) {
            HashMap<Integer, Object> thisMap = new HashMap<>();
            thisMap.put(position, selectPos);

            return thisMap;
        }

        /**
         * Shows a red-tinted camera when the item forces a photo, the answer has no photo or
         * selfie, and the item forces a photo for this particular answer code. Example:
         * isForcePhotoOnNo with answer "2" and no photo gives red. Every other case gets the plain
         * camera with its colour filter cleared. Called only with a non-null answer.
         */
        private void updateCameraIcon(ChecklistItem item, List<ChecklistAttachment> attachments, ChecklistAnswer answer) {
            Drawable cameraDrawable;
            if ((item != null) && item.isForcePhoto()) {
                if (!answer.hasPhotoOrSelfie(item, attachments)) {
                    if ((item.isForcePhotoOnYes()) && ("1".equals(answer.getAnswer()))) {
                        cameraDrawable = TintedDrawables.tintRed(context,R.drawable.ic_action_checklist_camera );
                        // mutate gives this drawable its own state, so the tint or cleared filter
                        // does not spread to other views that load the same camera resource.
                        cameraDrawable.mutate();
                    }
                    else if ((item.isForcePhotoOnNo()) && ("2".equals(answer.getAnswer()))) {
                        cameraDrawable = TintedDrawables.tintRed(context,R.drawable.ic_action_checklist_camera );
                        cameraDrawable.mutate();
                    }
                    else if ((item.isForcePhotoOnNi()) && ("3".equals(answer.getAnswer()))) {
                        cameraDrawable = TintedDrawables.tintRed(context,R.drawable.ic_action_checklist_camera );
                        cameraDrawable.mutate();
                    }
                    else if ((item.isForcePhotoOnNa()) && ("4".equals(answer.getAnswer()))) {
                        cameraDrawable = TintedDrawables.tintRed(context,R.drawable.ic_action_checklist_camera );
                        cameraDrawable.mutate();
                    }
                    else {
                        cameraDrawable = ColorUtils.getDrawable(context, R.drawable.ic_action_checklist_camera);
                        if (cameraDrawable != null) {
                            cameraDrawable.mutate();
                            cameraDrawable.clearColorFilter();
                        }
                    }
                }
                else {
                    cameraDrawable = ColorUtils.getDrawable(context, R.drawable.ic_action_checklist_camera);
                    if (cameraDrawable != null) {
                        cameraDrawable.mutate();
                        cameraDrawable.clearColorFilter();
                    }
                }
            }
            else {
                cameraDrawable = ColorUtils.getDrawable(context, R.drawable.ic_action_checklist_camera);
                if (cameraDrawable != null) {
                    cameraDrawable.mutate();
                    cameraDrawable.clearColorFilter();
                }
            }


            photoImage.setImageDrawable(cameraDrawable);
        }

        /**
         * Offers five sources whose list order is the which index handled in
         * onClick(DialogInterface, int): 0 camera, 1 QR scan, 2 gallery, 3 sketch, 4 mark up plan.
         * A new dialog is built on each call but shown only while none is open.
         */
        private void showImageSourceDialog(){

            Dialog listDialog = DialogHelper.createListDialog(context,"Select Image Source",new String[]{"Camera","Scan QR Code to enter field data","Gallery","Sketch","Mark up plan"}, this);

            if(!dialogOpen) {
                dialogOpen = true;
                listDialog.show();
            }

            // The dismiss listener resets dialogOpen so the next tap can show the dialog again.
            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogOpen = false;
                }
            });

        }

        /**
         * Asks whether to create a snag for this row and calls createSnag only on the positive
         * button.
         */
        private void showCreateSnagDialog() {
            // The position is captured when the dialog opens. The answer is read from the row map
            // only when Yes is pressed, so it is the answer stored after the click that opened the
            // dialog.
            final int position = getAdapterPosition();

            DialogInterface.OnClickListener createSnagListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        ChecklistAnswer answer = (ChecklistAnswer) items.get(position).get("object2");
                        // createSnag is skipped if the row has no answer by the time Yes is
                        // pressed.
                        if (answer != null) {
                            listener.createSnag(answer);
                        }
                    }
                }
            };

            DialogHelper.showTwoButtonDialog(context, "Create Snag", "Do you want to create a new Snag for this item?", createSnagListener, "Yes", "No");

        }


        @Override
        public void onClick(View v) {
            Map<String,Object> elements = items.get(getAdapterPosition());
            final ChecklistItem item = (ChecklistItem) elements.get("object");

            final ChecklistAnswer answer = (ChecklistAnswer) elements.get("object2");

            if (v.getId() == R.id.checklist_snag_image) {
                // The snag icon calls createSnag directly without a prompt. Its listener is
                // attached only for users with full access, in the constructor.
                listener.createSnag(answer);
            }
            else if (v.getId() == R.id.checklist_photo_image) {
                showImageSourceDialog();
            }
            else if (v.getId() == R.id.checklist_comment_image) {
                if (answer != null) {
                    listener.openCommentEditor(ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT,null,item,answer);
                }
            }
            else if (v.getId() == R.id.checklist_yes_button) {
                // The first answer creates a record, later taps update it. The returned answer is
                // stored in the row before the rebind, so the card redraws with it, and the same
                // stored object is passed to onNewAnswer.
                if (answer == null) {
                    elements.put("object2", listener.createAnswer(item,"1"));
                    notifyItemChanged( getAdapterPosition());
                    listener.onNewAnswer(item, (ChecklistAnswer) elements.get("object2"));
                }
                else {
                    elements.put("object2", listener.updateAnswer(answer, "1"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onAnswerUpdated(item,(ChecklistAnswer) elements.get("object2"));
                }
            }
            else if (v.getId() == R.id.checklist_no_button) {
                if (answer == null) {
                    elements.put("object2", listener.createAnswer(item, "2"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onNewAnswer(item,(ChecklistAnswer) elements.get("object2"));
                }
                else {
                    elements.put("object2", listener.updateAnswer(answer, "2"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onAnswerUpdated(item, (ChecklistAnswer) elements.get("object2"));
                }

                // After a "no" answer, a user with full access is asked whether to create a snag,
                // but only for an inspection tag other than -1 and 0, the same rule that shows the
                // snag icon.
                if ((checklist.getTag() != -1) && (checklist.getTag() != 0)) {
                    if (settings.hasFullAccess()) {
                        showCreateSnagDialog();
                    }
                }

            }
            else if (v.getId() == R.id.checklist_not_inspected_button) {
                if (answer == null) {
                    elements.put("object2", listener.createAnswer(item, "3"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onNewAnswer(item,(ChecklistAnswer) elements.get("object2"));
                }
                else {
                    elements.put("object2", listener.updateAnswer(answer, "3"));
                    notifyItemChanged(getAdapterPosition());
                    listener.onAnswerUpdated(item, (ChecklistAnswer) elements.get("object2"));
                }
            }
            else if (v.getId() == R.id.checklist_not_applicable_button) {
                if (answer == null) {
                    elements.put("object2", listener.createAnswer(item, "4"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onNewAnswer(item,(ChecklistAnswer) elements.get("object2"));
                }
                else {
                    elements.put("object2", listener.updateAnswer(answer, "4"));
                    notifyItemChanged( getAdapterPosition() );
                    listener.onAnswerUpdated(item, (ChecklistAnswer) elements.get("object2"));
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            Map<String,Object> elements = items.get(getAdapterPosition());
            ChecklistItem item = (ChecklistItem) elements.get("object");
            ChecklistAnswer answer = (ChecklistAnswer) elements.get("object2");

            if (which == 0) {
                // Camera, gallery, sketch and mark-up all pass -1L as their first argument; QR
                // scan instead passes the checklist item comment type.
                listener.openCamera(-1L, answer, item);
            }
            else if (which == 1) {
                listener.scanQrCode(ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT,item,answer);
            }
            else if (which == 2) {
                listener.openGallery(-1L, answer);
            }
            else if (which == 3){
                listener.openSketch(-1L, answer);
            }
            else if (which == 4){
                listener.openMarkup(-1L, answer);
            }
        }

        /**
         * Looks up the card's views. Click listeners for the answer buttons and icons are attached
         * here once, so the status and access checks apply as they stood when the holder was
         * created.
         */
        private ChecklistViewHolder(View itemView) {
            super(itemView);

            labelLayout = itemView.findViewById(R.id.checklist_label_layout);
            labelText = itemView.findViewById(R.id.checklist_label_text);
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
            milestoneImage = itemView.findViewById(R.id.milestone_ib);
            snagImage = itemView.findViewById(R.id.checklist_snag_image);
            photoImage = itemView.findViewById(R.id.checklist_photo_image);
            commentImage = itemView.findViewById(R.id.checklist_comment_image);
            filesImage = itemView.findViewById(R.id.checklist_files_image);
            detailLabelText = itemView.findViewById(R.id.labelText);
            detailValueText = itemView.findViewById(R.id.valueText);
            leftLayout = itemView.findViewById(R.id.leftLL);
            yesButton =  itemView.findViewById(R.id.checklist_yes_button);
            noButton =  itemView.findViewById(R.id.checklist_no_button);
            notInspectedButton =  itemView.findViewById(R.id.checklist_not_inspected_button);
            notApplicableButton =  itemView.findViewById(R.id.checklist_not_applicable_button);

            // Users with full access or role three may answer, comment and add photos on an
            // inspection that is not closed; only full access also makes the snag icon tappable.
            if ((!checklist.getStatus().equals("closed")) && (settings.hasFullAccess() || settings.isRoleThree())) {

                if (settings.hasFullAccess()) {
                    snagImage.setOnClickListener(this);
                }
                photoImage.setOnClickListener(this);
                commentImage.setOnClickListener(this);
                yesButton.setOnClickListener(this);
                noButton.setOnClickListener(this);
                notInspectedButton.setOnClickListener(this);
                notApplicableButton.setOnClickListener(this);
            }

            frontLayout = itemView.findViewById(R.id.checklist_front_layout);

            cardBack = itemView.findViewById(R.id.checklist_card_back);
            returnButton = itemView.findViewById(R.id.checklist_return_button);
            backLabelText = itemView.findViewById(R.id.checklist_back_label_text);
            backLabelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
            milestoneBackImage = itemView.findViewById(R.id.milestone_back_ib);
            norbenixText = itemView.findViewById(R.id.checklist_norbenix_text);
            norbenixRecyclerView = itemView.findViewById(R.id.norbenix_recycler_view);
            // Each nested list gets its own vertical layout manager and divider; binding then only
            // swaps in a new adapter.
            norbenixRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            norbenixRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            addCommentLayout = itemView.findViewById(R.id.add_comment_layout);

            commentsRecyclerView = itemView.findViewById(R.id.comments_recycler_view);
            commentsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            commentsRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            addPhotoLayout = itemView.findViewById(R.id.add_photo_layout);

            attachmentsRecyclerView = itemView.findViewById(R.id.photo_recycler_view);
            attachmentsRecyclerView.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
            // The attachment list sets its vertical orientation explicitly, which is also the
            // default for LinearLayoutManager.
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            attachmentsRecyclerView.setLayoutManager(mLinearLayoutManager);

            lastChangedText = itemView.findViewById(R.id.tv_checklist_record_last_changed);

        }
    }

    /**
     * Field row: shows a saved value as text or a toggle and switches to an inline editor on tap.
     * It saves on Done or on focus loss, checks numeric ranges and trims numeric input as it is
     * typed.
     */
    private class FieldViewHolder extends RecyclerView.ViewHolder implements TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher {

        private final ConstraintLayout labelLayout;
        private final TextView labelText;
        private final EditText editText;
        private final ToggleButton toggleButton;
        /**
         * The edit text's input type from the layout, kept so text fields can get it back after a
         * recycled holder used numeric input.
         */
        private final int textInputType;

        /**
         * True while saveValue runs, so a focus loss raised during the save does not start a
         * second save.
         */
        private boolean saving;

        /**
         * Resets the recycled holder to label-only, then fills it by field type: 1 text, 2 toggle,
         * 3 integer, 4 decimal, 5 date or time with format 1, 2 or 3. A field without a saved
         * value shows its placeholder as a hint.
         */
        private void bindField(ChecklistField field, InspectionFieldValue fieldValue) {

            // Clears the editor and hides the toggle first, so nothing from the row this holder
            // showed before stays on screen.
            labelText.setVisibility( View.VISIBLE );
            editText.setHint("");
            editText.setText("");
            editText.setVisibility( View.GONE );
            if (!checklist.getStatus().equals("closed")) {
                // The editor gets the Done handler only for an inspection that is not closed, but
                // it is attached before knowing the field type.
                editText.setOnEditorActionListener(this);
            }
            toggleButton.setVisibility( View.GONE );

            if (fieldValue != null) {
                if (field.getInspectionsFieldTypeDefId() == 1L) {
                    // Text values are capped at 100 characters in the editor, and the cursor is
                    // placed after the existing text.
                    if (fieldValue.getValueText() != null) {
                        labelText.setText(fieldValue.getValueText());
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(100);
                        editText.setFilters(fArray);
                        editText.setText(fieldValue.getValueText());
                        editText.setSelection(fieldValue.getValueText().length());

                    }
                }
                else if (field.getInspectionsFieldTypeDefId() == 2L) {
                    if (field.getPlaceHolder() != null) {
                        labelText.setText( field.getPlaceHolder());
                    }

                    // The toggle reflects the saved boolean; the change listener is attached only
                    // when the user may edit.
                    toggleButton.setChecked( fieldValue.isValueBoolean() );

                    if ( (!checklist.getStatus().equals("closed")) && ( settings.hasFullAccess() || settings.isRoleThree()) ) {
                        toggleButton.setOnCheckedChangeListener(this);
                    }

                    toggleButton.setVisibility( View.VISIBLE );

                }
                else if (field.getInspectionsFieldTypeDefId() == 3L) {
                    // Integer and decimal values are shown through String.valueOf, so a decimal of
                    // 3.5 shows as "3.5" in both label and editor.
                    labelText.setText(String.valueOf(fieldValue.getValueInteger() ));
                    editText.setText(String.valueOf(fieldValue.getValueInteger() ));
                    editText.setSelection(String.valueOf(fieldValue.getValueInteger() ).length());
                }
                else if (field.getInspectionsFieldTypeDefId() == 4L) {
                    labelText.setText(String.valueOf(fieldValue.getValueDecimal() ));
                    editText.setText(String.valueOf(fieldValue.getValueDecimal() ));
                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 1L) {
                    labelText.setText(android.text.format.DateFormat.format("dd/MM/yyyy, HH:mm", fieldValue.getValueDate().getTime()));
                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 2L) {
                    labelText.setText(android.text.format.DateFormat.format("dd/MM/yyyy", fieldValue.getValueDate().getTime()));
                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 3L) {
                    labelText.setText(android.text.format.DateFormat.format("HH:mm", fieldValue.getValueDate().getTime()));
                }
            }
            else {
                // With no saved value the placeholder becomes the hint of both label and editor,
                // and the label text is cleared so the hint shows.
                if (field.getPlaceHolder() != null) {
                    labelText.setText("");
                    labelText.setHint( field.getPlaceHolder());
                    editText.setHint(field.getPlaceHolder());
                }
                if (field.getInspectionsFieldTypeDefId() == 2L) {

                    // Removing the listener before setChecked(false) keeps the reset from firing
                    // onCheckedChanged, which would otherwise create a false value for a field the
                    // user never touched.
                    toggleButton.setOnCheckedChangeListener(null);
                    toggleButton.setChecked(false);
                    if ( (!checklist.getStatus().equals("closed")) && (settings.hasFullAccess() || settings.isRoleThree()) ) {
                        toggleButton.setOnCheckedChangeListener(this);
                    }

                    toggleButton.setVisibility( View.VISIBLE );
                }
            }

            // The label row becomes tappable for editing only when the inspection is open and the
            // user has full access or role three.
            if ( (!checklist.getStatus().equals("closed")) && (settings.hasFullAccess()|| settings.isRoleThree())) {
                labelLayout.setOnClickListener(this);
            }
        }

        private FieldViewHolder(View itemView) {
            super(itemView);

            labelText = itemView.findViewById(R.id.checklist_label_text);
            editText = itemView.findViewById(R.id.checklist_field_edit_text);
            textInputType = editText.getInputType();
            toggleButton = itemView.findViewById(R.id.checklist_field_toggleButton);
            labelLayout = itemView.findViewById(R.id.checklist_label_layout);

            // Losing focus saves the typed value, so leaving the field by tapping elsewhere stores
            // it just as Done does.
            editText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {

                        if (!saving) {
                            saveValue();
                            saving = false;
                        }
                    }
                }
            });
        }

        /**
         * Reads the editor text and creates or updates the row's value by field type, storing the
         * listener's result under "object2". It works only for types 1, 3 and 4. Empty text
         * becomes null, so an existing integer or decimal value is cleared, while for a new one
         * nothing is created.
         */
        private void saveValue() {
            saving = true;
            KeyboardUtils.hideKeyboard(context, editText);
            Map<String,Object> elements = items.get(getAdapterPosition());
            ChecklistField field = (ChecklistField) elements.get("object");
            InspectionFieldValue fieldValue = (InspectionFieldValue) elements.get("object2");
            String value = null;
            // An empty editor gives a null value, which for text still creates or updates a value
            // holding null.
            if (editText.getText() != null && !(editText.getText().toString().equals("")))  {
                value = editText.getText().toString();
            }
            if (field != null) {
                if (field.getInspectionsFieldTypeDefId() == 1L) {
                    if (fieldValue == null) {
                        // new
                        elements.put("object2", listener.createFieldValue(field, value));
                    }
                    else {
                        // update
                        elements.put("object2",  listener.updateFieldValue(fieldValue, value));
                    }
                }
                else if (field.getInspectionsFieldTypeDefId() == 3L) {
                    // A new integer is parsed as a long first so values beyond int range can be
                    // detected. Example: "3000000000" parses but is above 2147483647, so the
                    // editor shows the range error and nothing is saved.
                    if (fieldValue == null) {
                        Long number = null;
                        if (value != null) {
                            // Long.valueOf throws NumberFormatException on input such as "-"
                            // alone; that input is treated as out of range.
                            try {
                                number = Long.valueOf(value);
                            } catch (NumberFormatException nfe) {
                                number = Long.MAX_VALUE;
                            }
                            if(number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                                elements.put("object2", listener.createFieldValue(field, number));
                            } else {
                                // Formats the int bounds as plain digits, such as "-2147483648",
                                // for the expected-range message.
                                DecimalFormat df = new DecimalFormat("0.##");
                                df.setMaximumFractionDigits(340);
                                String range = context.getString(R.string.expected_range_string, df.format(Integer.MIN_VALUE),df.format(Integer.MAX_VALUE) );
                                editText.setError("Unable to save " + range);
                            }
                        }
                    }
                    else {
                        Long number = null;

                        if (value != null) {
                            try {
                                number = Long.valueOf(value);
                            } catch (NumberFormatException nfe) {
                                // Unparseable input is treated as out of range so the range error is shown.
                                number = Long.MAX_VALUE;
                            }
                        }

                        // For an existing value, null clears it through updateFieldValue, and any
                        // int-range number replaces it. A number too long even for a long fails to
                        // parse, becomes Long.MAX_VALUE and so takes the error branch.
                        if(number == null || (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE)) {
                            elements.put("object2", listener.updateFieldValue(fieldValue, number));
                        }
                        else {
                            DecimalFormat df = new DecimalFormat("0.##");
                            df.setMaximumFractionDigits(340);
                            String range = context.getString(R.string.expected_range_string, df.format(Integer.MIN_VALUE),df.format(Integer.MAX_VALUE) );
                            editText.setError("Unable to save " + range);
                        }
                    }

                }
                else if (field.getInspectionsFieldTypeDefId() == 4L) {
                    if (fieldValue == null) {
                        if (value != null) {
                            try {
                                // Rounds to at most 2 decimals before the range check: 12.345
                                // becomes "12.35" and then 12.35. The "#.##" pattern uses US
                                // symbols, so the Double.parseDouble(s) on the next line
                                // reads "." as the decimal separator.
                                DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                String s = decimalFormat.format(Double.parseDouble(value));
                                double doubleValueD = Double.parseDouble(s);
                                // The bounds allow eight integer digits and two decimals. Example:
                                // 123456789.5 is above 99999999.99, so the error is shown and no
                                // value is created.
                                if (doubleValueD >= -99999999.99 && doubleValueD <= 99999999.99) {
                                    elements.put("object2", listener.createFieldValue(field, doubleValueD));
                                } else {
                                    // for out of range error
                                    DecimalFormat df = new DecimalFormat("0.##");
                                    df.setMaximumFractionDigits(340);
                                    String range = context.getString(R.string.expected_range_string, df.format(-99999999.99), df.format(99999999.99));
                                    editText.setError("Unable to save " + range);
                                }
                            } catch (NumberFormatException nfe) {
                                // A parse failure gives the same range message as an out-of-range
                                // number, so the user sees one error for both.
                                AppLog.logDetail(TAG, "checklist adapter add fieldTypeDecimal : " + nfe);
                                DecimalFormat df = new DecimalFormat("0.##");
                                df.setMaximumFractionDigits(340);
                                String range = context.getString(R.string.expected_range_string, df.format(-99999999.99), df.format(99999999.99));
                                editText.setError("Unable to save " + range);
                            }
                        }
                    }
                    else {
                        Double doubleValueD = null;
                        if (value != null) {
                            try {
                                // The "#.##" pattern has no grouping separator, so 1234567.891
                                // formats as "1234567.89" with no commas, which Double.valueOf can
                                // read back.
                                double rawNumber = Double.parseDouble(value);
                                DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                String formatted = decimalFormat.format(rawNumber);
                                doubleValueD = Double.valueOf(formatted);
                            } catch (NumberFormatException nfe) {
                                // Unparseable input is treated as out of range so the range error is shown.
                                doubleValueD = Double.NaN;
                            }
                        }

                        // A NaN from an unparseable string fails both comparisons and reaches the
                        // error branch; a null clears the stored decimal.
                        if (doubleValueD == null || (doubleValueD >= -99999999.99 && doubleValueD <= 99999999.99)) {
                            elements.put("object2", listener.updateFieldValue(fieldValue, doubleValueD));
                        }
                        else {
                            // for out of range error
                            DecimalFormat df = new DecimalFormat("0.##");
                            df.setMaximumFractionDigits(340);
                            String range = context.getString( R.string.expected_range_string,df.format(-99999999.99),df.format(99999999.99) );
                            editText.setError("Unable to save "+range);
                        }
                    }
                }
            }
            // Runs after every save path, including those that only show an error.
            labelLayout.setFocusableInTouchMode( false );
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

            KeyboardUtils.hideKeyboard(context, editText);
            Map<String,Object> elements = items.get(getAdapterPosition());
            ChecklistField field = (ChecklistField) elements.get("object");
            InspectionFieldValue fieldValue = (InspectionFieldValue) elements.get("object2");
            if (field != null) {
                if (field.getInspectionsFieldTypeDefId() == 2L) {
                    if (fieldValue == null) {
                        // new
                        elements.put("object2", listener.createFieldValue(field,state));
                    }
                    else {
                        // update
                        elements.put("object2", listener.updateFieldValue(fieldValue,state));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            Map<String,Object> elements = items.get(getAdapterPosition());

            ChecklistField field = (ChecklistField) elements.get("object");

            InspectionFieldValue fieldValue = (InspectionFieldValue) elements.get("object2");
            if (v.getId() == R.id.checklist_label_layout) {
                if (field.getInspectionsFieldTypeDefId() == 1L) {
                    labelText.setVisibility( View.GONE );
                    // Restores the layout's own input type and the 100-character limit, since this
                    // holder may earlier have been set to numeric input for another row.
                    editText.setInputType(textInputType);
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(100);
                    editText.setFilters(fArray);
                    editText.setVisibility( View.VISIBLE );
                    editText.requestFocus();
                    KeyboardUtils.showKeyboard(context);
                }
                else if (field.getInspectionsFieldTypeDefId() == 3L) {
                    labelText.setVisibility( View.GONE );
                    // Integer entry allows a sign but no decimal point, and the text watcher trims
                    // input as it is typed.
                    editText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );
                    editText.setVisibility( View.VISIBLE );
                    editText.addTextChangedListener(this);
                    editText.requestFocus();
                    KeyboardUtils.showKeyboard(context);
                }
                else if (field.getInspectionsFieldTypeDefId() == 4L) {
                    labelText.setVisibility( View.GONE );
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editText.setVisibility( View.VISIBLE );
                    editText.addTextChangedListener(this);
                    editText.requestFocus();
                    KeyboardUtils.showKeyboard(context);

                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 1L) {
                    KeyboardUtils.hideKeyboard(context, editText);
                    // The picker gets the adapter position so its result can be written back to
                    // this row, for example through updateItem.
                    listener.pickDateTime(field,fieldValue,getAdapterPosition());
                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 2L) {
                    KeyboardUtils.hideKeyboard(context, editText);
                    listener.pickDate(field, fieldValue, getAdapterPosition());
                }
                else if (field.getInspectionsFieldTypeDefId() == 5L && field.getFieldFormat() == 3L) {
                    KeyboardUtils.hideKeyboard(context, editText);
                    listener.pickTime(field, fieldValue, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveValue();
                saving = false;
                handled = true;
            }
            return handled;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Map<String,Object> elements = items.get(getAdapterPosition());
            ChecklistField field = (ChecklistField) elements.get("object");
            String string = s.toString();

            if (field != null) {
                if (field.getInspectionsFieldTypeDefId() == 3L) {
                    if (!string.equals("")) {
                        try {
                            if (string.isEmpty()) {
                                return;
                            }

                            String str = StringTruncator.truncateText(string, 10, 0);
                            if (!string.equals(str))
                            {
                                // Setting the text here calls this watcher again with the replaced
                                // string, so the comparison above is what ends that repeat.
                                editText.setText(str);

                                int pos = editText.getText().length();
                                editText.setSelection(pos);
                            }

                        }
                        catch (NumberFormatException nfe) {
                            AppLog.logDetail(TAG, "AddChecklist adapter add fieldTypeInt : " + nfe);
                        }
                    }
                }
                else if (field.getInspectionsFieldTypeDefId() == 4L) {
                    if (!string.equals("")) {
                        try {
                            if (string.isEmpty()) {
                                return;
                            }

                            String str = StringTruncator.truncateText(string, 8, 2);

                            if (!string.equals(str))
                            {
                                editText.setText(str);
                                int pos = editText.getText().length();
                                editText.setSelection(pos);
                            }
                        }
                        catch (NumberFormatException nfe) {
                            AppLog.logDetail(TAG, "AddChecklist Adapter update fieldTypeDecimal : " + nfe);
                        }
                    }
                }
            }
        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Subcontractor row: shows the chosen name or a hint and asks the listener to pick one on tap.
     */
    private class SubcontractorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView labelText;
        private final TextView valueText;

        private void bindSubcontractor(String subcontractorName) {
            // An empty or null name clears the text so the "select a subcontractor" hint shows;
            // the value line stays hidden in both cases.
            if (subcontractorName == null || subcontractorName.length() == 0 ) {
                labelText.setText(null );
                labelText.setHint( context.getString( R.string.select_a_subcontractor ));
                valueText.setVisibility(View.GONE);
            }
            else {
                labelText.setTextColor(ColorUtils.getColor(context,R.color.black));
                labelText.setText(subcontractorName);
                valueText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            listener.selectSubcontractor();
        }

        private SubcontractorViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.labelText);
            valueText = itemView.findViewById(R.id.valueText);
            ImageView chevronImage = itemView.findViewById(R.id.chevron);
            chevronImage.setVisibility(View.GONE);
            itemView.setBackgroundColor(ColorUtils.getColor(context, R.color.white));

            // The row is tappable only if the listener reports the subcontractor as editable when
            // the holder is created.
            if (listener.isSubcontractorEditable()) {
                itemView.setOnClickListener( this);
            }
        }
    }
    /**
     * Location row: same layout and binding as the subcontractor row, but always tappable and
     * calling selectLocation.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView labelText;
        private final TextView valueText;

        private void bindLocation(String locationName) {
            // An empty or null location name shows the location hint instead of text.
            if (locationName == null || locationName.length() == 0 ) {
                labelText.setText(null );
                labelText.setHint( context.getString( R.string.hint_location ));
                valueText.setVisibility(View.GONE);
            }
            else {
                labelText.setTextColor(ColorUtils.getColor(context,R.color.black));
                labelText.setText(locationName);
                valueText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            listener.selectLocation();
        }

        private LocationViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.labelText);
            valueText = itemView.findViewById(R.id.valueText);
            ImageView chevronImage = itemView.findViewById(R.id.chevron);
            chevronImage.setVisibility(View.GONE);
            itemView.setOnClickListener( this);
            itemView.setBackgroundColor(ColorUtils.getColor(context, R.color.white));
        }
    }

    /**
     * Header row: styles a label differently depending on the exact class of the row's "object".
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout labelLayout;
        private final TextView labelText;

        /**
         * Each check uses getClass().equals, so only exact Checklist, ChecklistField,
         * ChecklistItem or String objects are styled; a subclass matches none. bindType is the
         * row's "value" entry.
         */
        private void bindLabel(Object object, Object object2, String bindType) {

            if (object.getClass().equals(Checklist.class)) {
                Checklist checklist = (Checklist) object;
                labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_blue));
                // Builds "group : name" when a group is set, for example "Electrical : Ground
                // floor", and otherwise the name alone.
                StringBuilder checklistName =new StringBuilder();
                if (checklist.getChecklistGroup() != null && !checklist.getChecklistGroup().equals("")) {
                    checklistName.append(checklist.getChecklistGroup()).append(" : ");
                }

                checklistName.append(checklist.getChecklistName());
                labelText.setText( checklistName.toString() );
            }

            if ( object.getClass() .equals( ChecklistField.class )) {
                ChecklistField field = (ChecklistField) object;
                // Field type 8 always gets the dark blue header; other field headers show light
                // blue until a value is saved and light grey afterwards.
                if (field.getInspectionsFieldTypeDefId() == 8L) {
                    labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_blue));
                }
                else {
                    if (((InspectionFieldValue)object2) == null) {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_light_blue));
                    }
                    else {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_light_grey));
                    }
                }
                labelText.setText( field.getLabel() );
            }

            if ( object.getClass() .equals( ChecklistItem.class )) {
               ChecklistItem item = (ChecklistItem) object;
               labelText.setText( item.getItemText() );
               labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_dark_grey));
            }


            // A String header needs a non-null bindType; with none it keeps the text and colour
            // from this holder's previous bind.
            if ( object.getClass() .equals( String.class ) && bindType != null)  {

                // For "LOCATION" headers object2 must be a SnagLocation, and for any other bind
                // type a String; either way its presence turns the header from light blue to light
                // grey.
                if ("LOCATION".equals(bindType)) {
                    labelText.setText((String) object);

                    if (((SnagLocation) object2) == null) {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_blue));
                    } else {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
                    }
                }
                else {
                    labelText.setText( (String) object);
                    if (((String)object2) == null) {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_light_blue));
                    }
                    else {
                        labelLayout.setBackgroundColor(ColorUtils.getColor(context,R.color.checklist_light_grey));
                    }
                }
            }


        }

        private LabelViewHolder(View itemView) {
            super(itemView);

            labelLayout = itemView.findViewById(R.id.checklist_label_layout);
            labelText = itemView.findViewById(R.id.checklist_label_text);
            // The label text colour is set once at creation, since no bind path changes it.
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
        }
    }
}
