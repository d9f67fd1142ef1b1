/*
 * Binds a form, held as a list of row maps, to a RecyclerView. Each row's "type" string picks one
 * of five view holders. Field rows read a ConfigField from "label", a WelsaZaField from "value"
 * and an optional "objectValue". They show the stored value according to the field's type id and
 * hand pickers, photos and scans to the SnagListener and RecordView controllers. Inline edits,
 * switch toggles and list-button taps write the new WelsaZaField back into the same row map and
 * then rebind that row and every row after it. Rebinding recomputes which sections are locked, so
 * rows after an unfilled section can grey out. The expanded row, whose attachment card is showing,
 * is tracked in expandedPosition and the selections list.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.attachments.ChecklistAttachmentsAdapter;
import app.dialogs.DialogHelper;
import app.listeners.RecordView;
import app.listeners.SnagListener;
import app.model.Attachment;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigEntry;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.registry2.RegistryFieldItem;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.KeyboardUtils;
import app.util.SignatureBackground;
import app.util.StringTruncator;
import app.util.TintedDrawables;

import model2.CostCode;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The adapter keeps the caller's list by reference, so every put into a row map here changes the
 * caller's data too.
 */
public class WelsaZaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = WelsaZaAdapter.class.getSimpleName();

    /**
     * Header rows hold plain Strings under "label" and "value". Field and section rows hold a
     * ConfigField under "label", a WelsaZaField or null under "value", and possibly "objectValue".
     */
    private final List<Map<String,Object>> items;
    private final SnagListener controller;
    private final RecordView photoController;
    private final SignatureBackground imageHelper;
    private final boolean gpsEnabled;
    private final Context context;
    /**
     * Config entries keyed by ConfigField.getId(). onClick attaches the matching entry list to the
     * field just before it opens a picker.
     */
    private final Map<Long, List<ConfigEntry>> choicesByField;
    private final RegistryDefinition rules;
    /**
     * Lock state of each "section" row, keyed by ConfigField.getFieldId(). bindField treats a
     * missing key as enabled.
     */
    private Map<String, Boolean> sectionStates;
    private final WelsaZa formContext;
    /**
     * Holds at most one position-to-expanded-position entry. Each bindField reads it back into
     * expandedPosition for the row it matches.
     */
    private final List<Map<Integer,Object>> selections;
    /**
     * -1 means no row is expanded. A row shows its attachment card only while its position equals
     * this value.
     */
    private int expandedPosition = -1;
    /**
     * Single-slot array that bindLocation rewrites on every bind and canOpenMap reads.
     */
    private Location[] locations;

    public WelsaZaAdapter(Context context, SnagListener controller, RecordView photoController, List<Map<String, Object>> items, RegistryDefinition rules) {
        this.context = context;
        this.controller = controller;
        this.photoController = photoController;
        this.items = items;
        this.rules = rules;
        // These values are read once here. gpsEnabled is a copied boolean, so a later change to
        // the controller's GPS setting does not reach this adapter.
        this.formContext = controller.getWelsaZa();
        this.gpsEnabled = controller.isGpsEnabled();
        this.selections = new ArrayList<>();
        this.choicesByField = controller.getFieldChoices();
        // Must run before any row binds, because bindField reads sectionStates without a null
        // check.
        updateSectionStates();
        imageHelper = new SignatureBackground(context);
    }

    /**
     * Walks the rows in list order and sets each section's lock flag. When the rules force
     * completion order, sections stay enabled up to and including the first one with neither a
     * value nor an objectValue, and every later section is locked. Example: sections A (filled), B
     * (empty), C (filled) give A and B enabled and C locked. Sections whose resolved type is 20,
     * 19, 10 or 13 are always enabled and do not break the chain.
     */
    private void updateSectionStates() {
        // Created on first use only. Later passes overwrite keys and never clear the map.
        if (sectionStates == null) sectionStates = new HashMap<>();

        boolean previousCompleted = true;

        for (Map<String, Object> item : items) {
            String type = (String) item.get("type");
            if (!"section".equals(type)) continue;

            ConfigField sectionField = (ConfigField) item.get("label");
            WelsaZaField value = (WelsaZaField) item.get("value");

            // An object value also counts as a filled section
            Object sectionObj = item.get("objectValue");

            // A section row without a ConfigField is skipped and does not affect the chain.
            if (sectionField == null) continue;

            boolean enabled;
            int displayType = sectionField.getResolvedType();

            if (displayType == 20 || displayType == 19 || displayType == 10 || displayType == 13) {
                enabled = true;
            }
            else if (rules.isForceCompletionOrder()) {
                if (previousCompleted) {
                    // The first unfilled section stays enabled; the sections after it are locked
                    if (value == null && sectionObj == null) {
                        previousCompleted = false;
                    }
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
            else {
                enabled = true;
            }

            // Keyed by getFieldId, the same key bindField uses for its lookup.
            sectionStates.put(sectionField.getFieldId(), enabled);
        }
    }

    /**
     * Rebinds from index to the end of the list, because a changed value can lock or unlock any
     * later section. Example: index 4 in a 10-row list notifies rows 4 to 9.
     */
    private void refreshFrom(int index) {
        updateSectionStates();
        notifyItemRangeChanged(index, items.size() - index);
    }

    /**
     * Recomputes section locks and rebinds every row.
     */
    public void refreshAll() {
        updateSectionStates();
        notifyDataSetChanged();
    }

    /**
     * Entry point for results that arrive from outside the adapter. The value is stored into the
     * row map at the given position before the rows from there on are rebound.
     */
    public void updateValue(WelsaZaField value, int position) {
        Map<String,Object> item = items.get(position);
        item.put("value",value);
        refreshFrom(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows.
        if (items == null) return 0;
        else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        int result;
        Map<String,Object> item = items.get(position);

        Object type = item.get("type");
        // "header" maps to 0, "pinpointLocation" to 2, "gpsLocation" to 3 and "formState" to 4.
        // Every other type, "section" included, maps to 1 and is drawn as a field row.
        if ("header".equals(type)) result = 0;
        else if ("gpsLocation".equals(type)) result = 3;
        else if ("pinpointLocation".equals(type)) result = 2;
        else if("formState".equals(type)) result = 4;
        else result = 1;

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 4 has no branch here. StateViewHolder does all of its setup when it is
        // created.
        if(holder.getItemViewType() == 0) {
            LabelViewHolder labelHolder = (LabelViewHolder) holder;
            Map<String,Object> item = items.get(position);

            String labelText = (String) item.get("label");
            // For header rows the "value" string only decides the background colour in bindLabel.
            String valueText = (String) item.get("value");

            labelHolder.bindLabel(labelText,valueText);
        } else if(holder.getItemViewType() == 2) {
            PinpointViewHolder pinpointHolder = (PinpointViewHolder) holder;
            Map<String,Object> item = items.get(position);

            WelsaZaField value = (WelsaZaField) item.get("value");
            pinpointHolder.bindPinpoint(value);
        } else if(holder.getItemViewType() == 3) {
            LocationViewHolder locationHolder = (LocationViewHolder) holder;
            locationHolder.bindLocation();
        }
        else if(holder.getItemViewType() == 1) {
            FieldViewHolder fieldHolder = (FieldViewHolder) holder;
            Map<String,Object> item = items.get(position);

            // objectValue is passed through so the form-location row can tell whether a location
            // has been chosen.
            ConfigField field = (ConfigField) item.get("label");
            WelsaZaField value = (WelsaZaField) item.get("value");
            Object obj = item.get("objectValue");

            fieldHolder.bindField(field, value, obj, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layouts follow the numbering in getItemViewType. Any unmatched view type falls through
        // to the field layout.
        if(viewType==0) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, parent, false);
            return new LabelViewHolder(view);
        }
        else if (viewType==2) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint,parent,false);
            return new PinpointViewHolder(view);
        }
        else if(viewType == 3){
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_location,parent,false);
            return new LocationViewHolder(view);
        }
        else if(viewType == 4){
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_state,parent,false);
            return new StateViewHolder(view);
        }

        View view =  LayoutInflater.from(context).inflate(R.layout.list_item_edit_registry_form_info_page,parent,false);
        return new FieldViewHolder(view);
    }

    /**
     * Shows the form's open or closed state as a switch. The state is read once, when the holder
     * is created, because no bind step updates it afterwards.
     */
    private class StateViewHolder extends RecyclerView.ViewHolder{

        private StateViewHolder(@NonNull View itemView) {
            super(itemView);
            Switch stateSwitch;

            stateSwitch = itemView.findViewById(R.id.listview_cell_rf_form_state_switch);

            // The switch is off only for the state "open"; any other state shows it on.
            if(formContext.getState().equals("open")){
                stateSwitch.setChecked(false);
            } else{
                stateSwitch.setChecked(true);
            }

            stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean switchValue) {
                    // Checked writes "closed" to the controller and unchecked writes "open".
                    if(switchValue) controller.setFormState("closed");
                    else controller.setFormState("open");
                }
            });
        }
    }

    /**
     * Describes GPS capture in three cases. A saved form shows whether a position was captured. A
     * new form with GPS on shows captured, or waiting until the controller has a last location.
     * With GPS off it shows that capture is disabled.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder{
        private final TextView primaryText;
        private final TextView secondaryText;
        private final ImageView mapImage;
        private final ImageView chevron;
        private final RelativeLayout sectionLayout;

        private void bindLocation(){
            // Reset on every bind, because the waiting branch hides this text and holders are
            // reused.
            secondaryText.setVisibility(View.VISIBLE);

            // Replaces the adapter-wide array, so canOpenMap sees the location fetched in this
            // bind.
            locations = new Location[1];
            locations[0] = controller.getLastLocation();

            Location location = locations[0];
            boolean captureNow = controller.isLocationCaptured();

            // Made visible again here because two of the branches below hide it.
            chevron.setVisibility(View.VISIBLE);

            if (!controller.isNewForm()){
                if(captureNow){
                    primaryText.setText(R.string.gps_coordinates_captured);
                    secondaryText.setText(R.string.your_position_has_been_stored_with_this_form);

                    mapImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cell_map_colour));
                }else{
                    primaryText.setText(R.string.gps_coordinates_not_captured);
                    secondaryText.setText("");

                    mapImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cell_map_grey));

                    chevron.setVisibility(View.INVISIBLE);
                }

            } else if(gpsEnabled){
                if(location!=null) {
                    primaryText.setText(R.string.gps_coordinates_captured);
                    secondaryText.setText(R.string.your_position_will_be_stored_with_this_form);

                    mapImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cell_map_colour));
                }else{
                    primaryText.setText(R.string.waiting_for_gps_coordinates);
                    secondaryText.setVisibility(View.GONE);

                    mapImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cell_map_colour));
                }
            }else{
                primaryText.setText(R.string.not_capturing_gps_coordinates);
                secondaryText.setText(R.string.disabled_by_user);

                mapImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cell_map_grey));

                chevron.setVisibility(View.INVISIBLE);
            }

            // The map only opens when there is a position to show.
            if(canOpenMap()){
                sectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        controller.openLocationMap();
                    }
                });
            }
        }

        /**
         * True when GPS is on and a fix exists, or when the controller already reports a captured
         * location. Example: GPS off but location captured gives true.
         */
        private boolean canOpenMap(){
            return (gpsEnabled && locations[0] != null) || controller.isLocationCaptured();
        }

        private LocationViewHolder(@NonNull View itemView) {
            super(itemView);

            primaryText = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            secondaryText = itemView.findViewById(R.id.listview_cell_rf_location_text2);
            mapImage = itemView.findViewById(R.id.listview_cell_rf_location_map_image);
            chevron = itemView.findViewById(R.id.listview_cell_rf_location_chevron);
            sectionLayout = itemView.findViewById(R.id.gps_section_layout);
        }
    }

    private class PinpointViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final TextView valueText;
        private final ImageView pinpointImage;
        private final ConstraintLayout pinpointLayout;

        /**
         * A pinpoint counts as set only when both plan coordinates are non-zero, so a point at X=0
         * or Y=0 is treated as unset. An unset pinpoint can be added only while the form has been
         * edited or has never been uploaded; otherwise the row shows a read-only message.
         */
        private void bindPinpoint(WelsaZaField location){
            labelText.setText(R.string.plan_location_details);

            if(location != null && location.getFieldPlanX() != 0 && location.getFieldPlanY() != 0){
                valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                valueText.setText(R.string.plan_pinpoint_set);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                pinpointLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position is read at click time, so the controller receives
                        // the row's current index even after rows shift.
                        controller.openPinpoint(location, getAdapterPosition());
                    }
                });

                // A grey label marks a filled row and a light blue label an empty one, the same
                // scheme field rows use.
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            }
            else if(location == null && (formContext.isHasBeenEdited() || !formContext.isHasBeenUploaded())){
                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                valueText.setText(R.string.plan_pinpoint);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);
                pinpointLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing null asks the controller to create a new pinpoint for this row.
                        controller.openPinpoint(null, getAdapterPosition());
                    }
                });

                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }
            else{
                valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                valueText.setText(R.string.a_plan_pinpoint_was_not_set);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);

                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }

            pinpointLayout.setVisibility(View.VISIBLE);
        }

        private PinpointViewHolder(@NonNull View itemView) {
            super(itemView);

            labelText = itemView.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            valueText = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            pinpointImage = itemView.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            ImageView chevron = itemView.findViewById(R.id.listview_cell_rf_location_chevron);
            pinpointLayout = itemView.findViewById(R.id.pinpoint_section_layout);

            // Pinpoint rows never show the chevron.
            chevron.setVisibility(View.INVISIBLE);
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelText;
        private final ConstraintLayout layout;

        /**
         * The second argument only picks the background: dark grey when it is null, blue
         * otherwise.
         */
        private void bindLabel(String labelText, String type) {
            this.labelText.setText(labelText);

            if(type == null){
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.checklist_dark_grey));
            } else {
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.checklist_blue));
            }
        }

        private LabelViewHolder(@NonNull View itemView) {
            super(itemView);

            this.layout = itemView.findViewById(R.id.checklist_label_layout);
            this.labelText = itemView.findViewById(R.id.checklist_label_text);

            // Set once here because the label colour is the same for every header.
            this.labelText.setTextColor(ContextCompat.getColor(context,R.color.belnoVioBackground));
        }

    }

    /**
     * The holder is its own listener for section taps, dialog choices, the keyboard Done action,
     * the boolean switch and number typing. Each handler reads the row again from items at
     * getAdapterPosition(), so it acts on the current row map rather than on values captured at
     * bind time.
     */
    private class FieldViewHolder extends RecyclerView.ViewHolder implements DialogInterface.OnClickListener, View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
        private final TextView labelText;
        private final TextView valueText;
        private final TextView subValue;
        private final ImageButton cameraButton;
        private final ImageButton filesButton;
        private final ImageView signatureImage;
        private final TextView expectedValue;
        private final Switch booleanSwitch;
        private final EditText editText;
        private final FlexboxLayout optionsLayout;
        private final ConstraintLayout infoLayout;
        private final CardView cardBack;
        private final TextView backLabel;
        private final Button returnButton;
        private final RecyclerView photoList;
        private final LinearLayout addPhotoLayout;
        /**
         * Set by bindField. It decides both the image-source options shown and how a chosen index
         * is dispatched, so both steps must see the same value.
         */
        private boolean hasValue;
        /**
         * Stops repeated taps from stacking dialogs. It is cleared when the dialog is dismissed.
         */
        private boolean dialogShowing;
        /**
         * True while saveEditedText runs from the Done action. The focus loss caused by hiding the
         * edit box then does not trigger a second save.
         */
        private boolean editing;

        /**
         * Resets every optional view first, because holders are reused for different rows. It then
         * fills in the value according to the field's type id, applies the expanded or collapsed
         * card, loads the attachments, sets up the buttons and background for a filled or empty
         * row, and finally applies the section lock.
         */
        private void bindField(ConfigField field, WelsaZaField formField, Object fieldObject, int position) {
            int type;
            // -1 tells showExpectedValue there is no value, which gives the amber colour.
            double numerical = -1;
            this.labelText.setText("");

            if(field != null){
                if (field.getTitle() != null){
                    this.labelText.setText(field.getTitle());
                    this.backLabel.setTextColor(ContextCompat.getColor(context,R.color.belnoVioBackground));
                    this.backLabel.setText(field.getTitle());
                }
            }

            // Only the branches below that find a displayable value set this back to true.
            hasValue = false;

            this.valueText.setText("");
            valueText.setVisibility(View.VISIBLE);
            subValue.setVisibility(View.GONE);
            signatureImage.setVisibility(View.GONE);
            expectedValue.setVisibility(View.GONE);
            booleanSwitch.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);

            // A row with neither config nor value is the form-location row. A non-null objectValue
            // means a location is chosen, and its name comes from the controller.
            if(field==null && formField == null) {
                if (fieldObject == null){
                    labelText.setText(R.string.form_location);
                    valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                    valueText.setText(R.string.select_a_location);
                }
                else{
                    labelText.setText(R.string.form_location);
                    valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                    valueText.setText(controller.getFormLocationName());
                    hasValue = true;
                }
            }

            // Stays -1 when there is no ConfigField. updateButtons and updateCameraButton then
            // hide both buttons.
            type = -1;
            if(field != null) {
                String fieldType = field.getType();

                type = FieldTypes.typeIdFromName(fieldType);
                // A type id with no case below leaves the value text empty and hasValue false. In
                // every case, an empty value with no hint text also leaves the value blank.
                switch(type) {
                    case 1:
                        if(formField != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            // Date-only display, for example 05/03/2024, taken from the stored
                            // date's milliseconds.
                            valueText.setText(DateFormat.format("dd/MM/yyyy",formField.getFieldDate().getTime()));
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }
                        break;
                    case 2:
                        if(formField != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            // Time-only display in 24-hour form, for example 14:30.
                            valueText.setText(DateFormat.format("HH:mm",formField.getFieldDate().getTime()));
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }
                        break;
                    case 3:
                        if(formField != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            // Date and time together, for example 05/03/2024, 14:30.
                            valueText.setText(DateFormat.format("dd/MM/yyyy, HH:mm",formField.getFieldDate().getTime()));
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }
                        break;
                    case 7:
                        if(formField != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            valueText.setText(String.valueOf(formField.getFieldInt()));
                            // Keeps the number so showExpectedValue can colour it against the
                            // field's min and max. Example: min 1, max 10 and a value of 12 shows
                            // red.
                            numerical = formField.getFieldInt();
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }

                        showExpectedValue(field,numerical, field.getFieldMin(), field.getFieldMax());

                        break;
                    case 8:
                        if(formField != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));

                            // Pattern "0" with up to 340 fraction digits prints the double with no
                            // grouping, no exponent and no trailing zeros, using the default
                            // locale's separator. Example: 2.50 prints "2.5", 3.0 prints "3" and
                            // 1.0E7 prints "10000000".
                            DecimalFormat df = new DecimalFormat("0");
                            df.setMaximumFractionDigits(340);
                            valueText.setText(df.format(formField.getFieldDouble()));

                            numerical = formField.getFieldDouble();
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }

                        showExpectedValue(field,numerical, field.getFieldMin(), field.getFieldMax());

                        break;
                    case 11:
                        Log.d(TAG,"RegistryConfigFieldTypePackage : formField = " + formField);
                        if(formField != null){
                            // The code shown comes from the controller, not from formField. A row
                            // that has a value while the controller has no cost code shows nothing
                            // and stays unfilled.
                            CostCode costCode = controller.getCostCode();
                            if(costCode != null){
                                String code1 = costCode.getOfficialCode();
                                String code2 = costCode.getSubcontractorCode();

                                valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                                subValue.setTextColor(ContextCompat.getColor(context,R.color.black));

                                // Example: official code "A1" and subcontractor code "S9" display
                                // as "A1 (S9)", with the official description on the second line.
                                valueText.setText(code1 + " (" + code2 + ")");
                                subValue.setText(costCode.getOfficialDescription());

                                subValue.setVisibility(View.VISIBLE);
                                hasValue = true;
                            }
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            } else{
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(R.string.tap_to_select);
                            }
                        }
                        break;
                    case 12:
                        if(formField != null && formField.getFieldString() != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            valueText.setText(formField.getFieldString());
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }
                        break;
                    case 13:
                        if(formField != null){
                            // The name also comes from the controller. An empty name is displayed
                            // but does not count as a value.
                            String name = controller.getSelectedName();
                            if(name != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                                valueText.setText(name);
                                hasValue = !name.equals("");
                            }
                        }else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            } else{
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(R.string.tap_to_select);
                            }
                        }
                        break;
                    case 14:
                        if(formField != null){
                            // The signature file path is built from this field plus the project,
                            // registry type and form ids of the current form.
                            File signature = formField.getSignatureFile(context, formContext.getProjectId(), formContext.getRegistryTypeId(), formContext.getFormId());
                            if(signature.exists()){
                                String background = field.findConfigValue(context,"background");

                                // A missing file or a failed decode leaves the image hidden and
                                // the row unfilled. No hint is shown either, because the hint
                                // branch only runs when formField is null.
                                Bitmap sigBitmap = BitmapFactory.decodeFile(signature.getAbsolutePath());
                                Bitmap b = imageHelper.getBackground(background);
                                // The decoded signature is drawn over the background chosen by the
                                // field's "background" config value.
                                Bitmap s = sigBitmap == null ? null : imageHelper.overlaySignature(b, sigBitmap);

                                if(sigBitmap != null){
                                    // Recycled as soon as the composite exists, so
                                    // overlaySignature must return a separate bitmap, since only s
                                    // is displayed.
                                    sigBitmap.recycle();
                                }

                                if(s != null){
                                    signatureImage.setVisibility(View.VISIBLE);
                                    signatureImage.setImageBitmap(s);
                                    hasValue = true;
                                }
                            }
                        }else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            } else{
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(R.string.tap_to_sign);
                            }
                        }
                        break;
                    case 15:
                        List<FieldListItem> selectedItems = new ArrayList<>();
                        if(formField != null) {
                            // Selected items are looked up by the stored value's WelsaZa id. With
                            // no value the list stays empty.
                            selectedItems = controller.getListItemsForGroup(formField.getWelsaZaId());
                        }

                        String renderingText = controller.getRenderingType(field);

                        // Options are drawn as inline buttons only when the dynamic list value is
                        // 0, displayOneLine is 2 and the rendering type is null or "list".
                        // Otherwise onClick opens a picker instead.
                        if(field.getDynamicListValue() == 0 && field.getDisplayOneLine() == 2 && (renderingText == null || renderingText.equals("list"))){
                            // Clears the buttons left over from the row this holder showed before.
                            optionsLayout.removeAllViewsInLayout();
                            List<RegistryFieldItem> options = controller.getFieldListItems(field.getId());

                            if(options.size()>0){
                                optionsLayout.setVisibility(View.VISIBLE);
                            }

                            for(RegistryFieldItem item : options){
                                Button button = new Button(context);
                                String tag = String.valueOf(item.getItemText());
                                // The item text is the tag, so two options with the same text
                                // produce only one button, and the text is also how selected items
                                // find their button below.
                                button.setTag(tag);
                                button.setText(item.getItemText());
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // position is the bind-time index. The toggle is stored
                                        // through the controller, and the rows from here on are
                                        // rebound to show the new selection and section locks.
                                        controller.toggleListItem(field, formField, item.getItemText(), position);
                                        refreshFrom(position);
                                    }
                                });

                                if(optionsLayout.findViewWithTag(tag)==null){
                                    optionsLayout.addView(button);
                                }
                            }

                            // The selection-count message only appears with the inline buttons.
                            showSelectionCount(selectedItems.size(),field.getFieldMin(),field.getFieldMax());
                        }

                        if(formField != null && selectedItems != null && selectedItems.size() > 0){
                            StringBuilder sb = new StringBuilder();

                            for(int i = 0; i < selectedItems.size(); i++) {
                               FieldListItem item = selectedItems.get(i);
                               sb.append(item.getItemText());

                                // Joins the selected texts with commas. Example: A, B and C become
                                // "A, B, C".
                                if (i < selectedItems.size() - 1) {
                                    sb.append(", ");
                                }

                                String tag = String.valueOf(item.getItemText());
                                Log.d("ADAPTER", "SELECTED getItemText = " + item.getItemText());

                                // Tints the button of each selected item grey. Buttons are
                                // recreated on every bind, so unselected ones start without a
                                // tint.
                                if (field.getDynamicListValue() == 0 && optionsLayout.findViewWithTag(tag) != null) {
                                    ((Button) optionsLayout.findViewWithTag(tag)).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.action_bar_grey), PorterDuff.Mode.SRC_ATOP);
                              }
                           }

                            // In inline-button mode the buttons themselves show the selection, so
                            // the summary text is left empty.
                            if (field.getDisplayOneLine() != 2){
                                valueText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                valueText.setText(sb.toString());
                            }

                            hasValue = true;
                        }
                        else{
                            if (field.getHintText() != null && field.getDisplayOneLine() != 2) {
                                valueText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }
                       break;
                     case 18:
                         // Detached so that setting the stored state below does not call
                         // onCheckedChanged, which would write to the controller and refresh the
                         // rows. It is attached again at the end of this case.
                         booleanSwitch.setOnCheckedChangeListener(null);
                         if(formField != null){
                            if(formField.isFieldBool()){
                               booleanSwitch.setChecked(true);
                            }
                            else{
                               booleanSwitch.setChecked(false);
                            }

                            if(field.getHintText() != null){
                               booleanSwitch.setTextColor(ContextCompat.getColor(context,R.color.black));
                               booleanSwitch.setText(field.getHintText());
                            }
                            else{
                               booleanSwitch.setTextColor(ContextCompat.getColor(context,R.color.black));
                               booleanSwitch.setText(R.string.select_yes_or_no);
                            }

                            valueText.setVisibility(View.GONE);
                            booleanSwitch.setVisibility(View.VISIBLE);

                            booleanSwitch.setTextColor(ContextCompat.getColor(context,R.color.black));
                            hasValue = true;
                        }
                        else{
                            // An empty boolean shows as off but does not count as a value, so the
                            // row keeps the empty styling.
                            booleanSwitch.setChecked(false);
                            if(field.getHintText() != null){
                               booleanSwitch.setTextColor(ContextCompat.getColor(context,R.color.black));
                               booleanSwitch.setText(field.getHintText());
                            }
                            else{
                               booleanSwitch.setTextColor(ContextCompat.getColor(context,R.color.black));
                               booleanSwitch.setText(R.string.select_yes_or_no);
                            }
                            valueText.setVisibility(View.GONE);
                            booleanSwitch.setVisibility(View.VISIBLE);
                        }
                        booleanSwitch.setOnCheckedChangeListener(this);
                        break;
                    case 6:
                        if(formField != null && formField.getFieldString() != null){
                            valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
                            valueText.setText(formField.getFieldString());
                            // For text the length is measured, so min and max limit the number of
                            // characters. Example: "hello" with max 4 shows red.
                            numerical = formField.getFieldString().length();
                            hasValue = true;
                        }
                        else{
                            if(field.getHintText() != null){
                                valueText.setTextColor(ContextCompat.getColor(context,R.color.grey));
                                valueText.setText(field.getHintText());
                            }
                        }

                        showExpectedValue(field,numerical, field.getFieldMin(), field.getFieldMax());

                        break;
                }
            }

            // Every expand or collapse replaces the single stored entry. Example: [{3:-1}] leaves
            // expandedPosition at -1 when row 3 binds.
            if(selections.size()>0) {
                for(int i=0;i<selections.size();i++) {
                   Map<Integer, Object> selection = selections.get(i);

                   if(selection.containsKey(position)) {
                        Object newPosition = selection.get(position);
                        // Only the entry keyed by this row's position is applied. Rows with other
                        // positions leave expandedPosition as it is.
                        expandedPosition = (int) newPosition;
                    }
                }
            }

            // The expanded row shows its attachment card in place of the value area.
            final boolean isExpanded = position==expandedPosition;
            infoLayout.setVisibility(isExpanded?View.GONE:View.VISIBLE);
            cardBack.setVisibility(isExpanded?View.VISIBLE:View.GONE);
            cardBack.setActivated(isExpanded);

            // isExpanded is captured at bind time. notifyItemChanged rebinds the row, so the next
            // tap sees the new state.
            filesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandedPosition = isExpanded?-1:position;
                    selections.clear();
                    selections.add(createSelection(position,expandedPosition));
                    notifyItemChanged(position);
                }
            });

            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rebind started by notifyItemChanged sets the final visibility of both
                    // views.
                    infoLayout.setVisibility(isExpanded?View.GONE:View.VISIBLE);
                    infoLayout.setVisibility(isExpanded?View.VISIBLE:View.GONE);
                    infoLayout.setActivated(isExpanded);
                    expandedPosition = isExpanded?-1:position;
                    selections.clear();
                    selections.add(createSelection(position,expandedPosition));
                    notifyItemChanged(position);
                }
            });

            List<Attachment> files = new ArrayList<>();
            if(formField != null){
                // Attachments are looked up by the controller's id for the stored value. A row
                // with no value has none.
                files = controller.loadAttachments(controller.getFieldId(formField));
            }
            Log.d(TAG,"attachments SIZE = " + files.size());

            // The files icon switches to its active image when at least one attachment exists.
            if(files.size()>0){
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files_active);
            }else{
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files);
            }

            // A new attachments adapter is made on every bind, so the photo list always matches
            // this row.
            ChecklistAttachmentsAdapter attachmentsAdapter = new ChecklistAttachmentsAdapter(context, files, photoController);
            this.photoList.setAdapter(attachmentsAdapter);

            // Filled rows get the camera and add-photo actions, with button visibility set by
            // type. Empty rows show only the camera, and only for type 6, where the dialog offers
            // the QR scan.
            if(hasValue) {
                setCameraClick();
                setAddPhotoClick();
                updateCameraIcon(field, files);
                updateButtons(field, type);

                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
                infoLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            }
            else{
                updateCameraIcon(field, files);
                updateCameraButton(field, type, files);

                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                infoLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }

            // Rows without a ConfigField, or whose field id has no section entry, default to
            // enabled. A locked section is dimmed to 30% and its value area is disabled, so
            // tapping it does not start editing.
            Boolean enabled = null;
            if(field != null) {
                enabled = sectionStates.get(field.getFieldId());
            }
            if(enabled == null) enabled = true;
            if(enabled){
                infoLayout.setAlpha(1f);
                infoLayout.setEnabled(true);
            } else{
                infoLayout.setAlpha(0.3f);
                infoLayout.setEnabled(false);
            }
        }

        /**
         * INVISIBLE rather than GONE keeps the space the buttons take in the layout.
         */
        private void hideButtons() {
            cameraButton.setVisibility(View.INVISIBLE);
            filesButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Stores what was typed in the inline box. It reads the current row, hides the keyboard,
         * switches between the edit box and the value text, then creates or updates the
         * WelsaZaField through the controller and puts the result back under "value". Empty text
         * becomes null: number types then store nothing, while the text type stores null.
         */
        private void saveEditedText(boolean hide) {
            editing = true;
            int position = getAdapterPosition();
            Map<String,Object> item = items.get(position);

            ConfigField field = (ConfigField) item.get("label");
            WelsaZaField formField = (WelsaZaField) item.get("value");

            KeyboardUtils.hideKeyboard(context, editText);

            String text = null;

            // hide is true for the Done action. A save from focus loss leaves the edit box
            // showing.
            if (hide) {
                editText.setVisibility(View.GONE);
                valueText.setVisibility(View.VISIBLE);

            } else {

                editText.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.GONE);
            }


            if (editText.getText() != null && !editText.getText().toString().equals("")) {
                text = editText.getText().toString();
            }

            if(field != null) {
                int fieldType = FieldTypes.typeIdFromName(field.getType());
                double numericResult;
                int intResult;

                switch(fieldType) {
                    case 8:
                        if(formField == null){
                            if(text != null){
                                try{
                                    // Locale.ROOT makes the separator a dot in every locale, so
                                    // the rounded text parses back. Example: "3.14159" rounds to
                                    // "3.14" and is stored as 3.14.
                                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                                    String toFormat = df.format(Double.parseDouble(text));
                                    numericResult = Double.parseDouble(toFormat);
                                    formField = controller.addNewFormField(field,fieldType,numericResult);
                                    item.put("value",formField);
                                } catch(NumberFormatException nfe) {
                                    // Decimal text that fails to parse only logs a stack trace,
                                    // and the row keeps its old value.
                                    nfe.printStackTrace();
                                }
                            }
                        }
                        else{
                            if(text != null){
                                try{
                                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                                    String toFormat = df.format(Double.parseDouble(text));
                                    numericResult = Double.parseDouble(toFormat);
                                    formField = controller.updateFormField(formField, fieldType, numericResult);
                                    item.put("value", formField);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 7:
                        if(formField == null){
                            if(text != null){
                                try {
                                    // Input that is not an integer, for example "12a", shows a
                                    // toast and leaves the row unchanged.
                                    intResult = Integer.parseInt(text);
                                    formField = controller.addNewFormField(field,fieldType,intResult);
                                    item.put("value",formField);
                                } catch(NumberFormatException ne) {
                                    Toast.makeText(context,"Invalid integer value entered ",Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else{
                            if(text != null){
                                try {
                                    intResult = Integer.parseInt(text);
                                    formField = controller.updateFormField(formField,fieldType, intResult);
                                    item.put("value", formField);
                                } catch (NumberFormatException ne) {
                                    Toast.makeText(context, "Invalid integer value entered ", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 6:
                        if(formField == null){
                            // Text is stored even when it is null, so clearing the box clears the
                            // stored value.
                            formField = controller.addNewFormField(field,fieldType,text);
                            item.put("value",formField);
                        }
                        else{
                            formField = controller.updateFormField(formField,fieldType,text);
                            item.put("value",formField);
                        }
                        break;
                }
            }
        }

        /**
         * Looks for an attachment of the kind the field needs: "selfie" when the field wants a
         * selfie, otherwise "photo". An empty list gives false.
         */
        private boolean hasPhoto(ConfigField field, List<Attachment> attachments){
            for(Attachment attachment : attachments){
                if(field.isPhotoSelfie()){
                    if(attachment.getPhotoType().equals("selfie")){
                        return true;
                    }
                }else{
                    if(attachment.getPhotoType().equals("photo")){
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Indexes follow the four-item list Camera, Gallery, Sketch, Mark up plan in
         * showImageSourceDialog.
         */
        private void handlePhotoChoice(ConfigField field, WelsaZaField formField, int which) {
            if(which==0){
                photoController.takePhoto(field,formField);
            }
            else if(which==1){
                photoController.pickFromGallery(formField);
            }
            else if(which==2){
                photoController.openSketch(formField);
            }
            else if(which==3){
                photoController.markUpPlan(formField);
            }
        }

        /**
         * Used for an empty type-6 row, whose dialog offers only the QR scan at index 0.
         */
        private void handleSketchChoice(ConfigField field, WelsaZaField formField, int which) {
            if(which==0){
                controller.scanQrCode(field,formField,getAdapterPosition());
            }
        }

        /**
         * Indexes follow the five-item list for a filled type-6 row, where the QR scan sits at
         * index 1.
         */
        private void handleChoice(ConfigField field, WelsaZaField formField, int which) {

            if(which==0){
                photoController.takePhoto(field,formField);
            }

            else if(which==1){
                controller.scanQrCode(field,formField,getAdapterPosition());
            }
            else if(which==2){
                photoController.pickFromGallery(formField);
            }
            else if(which==3){
                photoController.openSketch(formField);
            }
            else if(which==4){
                photoController.markUpPlan(formField);
            }
        }

        /**
         * Builds the single entry that bindField reads back for the row at position.
         */
        private HashMap<Integer,Object> createSelection(Integer position, Object selection){
            HashMap<Integer,Object> items = new HashMap<>();
            items.put(position,selection);
            return items;
        }

        private void updateButtons(ConfigField field, int type){
            if(field != null && type != -1){
                // Type 11 and type 13 rows never show the camera or files buttons.
                if(type != 11 && type != 13){
                    cameraButton.setVisibility(View.VISIBLE);
                    filesButton.setVisibility(View.VISIBLE);
                }
                else{
                    hideButtons();
                }
            }
            else{
                hideButtons();
            }
        }

        private void updateCameraButton(ConfigField field, int type, List<Attachment> attachments){
            // In either branch, an empty row shows only the camera, and only for type 6, with
            // files hidden. Every other case hides both buttons.
            if(field != null && field.isForcePhoto() && !hasPhoto(field,attachments)){
                if(type != -1){
                    if(type==6){
                        setCameraClick();
                        cameraButton.setVisibility(View.VISIBLE);
                        filesButton.setVisibility(View.INVISIBLE);
                    }
                    else{
                        hideButtons();
                    }
                }
            }
            else if(field != null && type != -1){
                if(type==6){
                    setCameraClick();
                    cameraButton.setVisibility(View.VISIBLE);
                    filesButton.setVisibility(View.INVISIBLE);
                }
                else{
                    hideButtons();
                }
            }
            else{
                hideButtons();
            }
        }

        /**
         * The add-photo area and the camera button both open the same image-source dialog.
         */
        private void setAddPhotoClick(){
            addPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageSourceDialog();
                }
            });
        }

        private void setCameraClick(){
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageSourceDialog();
                }
            });
        }

        private void updateCameraIcon(ConfigField field, List<Attachment> attachments){
            Drawable icon;
            // Red means the field requires a photo of its kind and none is attached.
            if(field != null && field.isForcePhoto() && !hasPhoto(field,attachments)) {
                icon = TintedDrawables.tintRed(context, R.drawable.ic_action_checklist_camera);
                // mutate keeps the tint or the cleared filter on this button's copy, instead of on
                // the drawable state shared with other users of the same resource.
                icon.mutate();
            }else{
                icon = ContextCompat.getDrawable(context, R.drawable.ic_action_checklist_camera);
                if (icon != null) {
                    icon.mutate();
                    icon.clearColorFilter();
                }
            }

            cameraButton.setImageDrawable(icon);
        }

        /**
         * Picks the options from hasValue and the field's type code. A filled type-6 row offers
         * five options, any other filled row four, and an empty type-6 row only the QR scan. An
         * empty row of any other type gets no dialog. These lists must stay in step with the index
         * handling in handleChoice, handlePhotoChoice and handleSketchChoice.
         */
        private void showImageSourceDialog(){
            final ConfigField field = (ConfigField) items.get(getAdapterPosition()).get("label");
            Dialog dialog = null;
            if(field != null){
                if(hasValue){
                    if(field.getTypeCode() == 6){
                        dialog = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Camera", "Scan QR Code to enter field data", "Gallery", "Sketch", "Mark up plan"},this);
                    } else{
                        dialog = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Camera", "Gallery", "Sketch", "Mark up plan"},this);
                    }
                }
                else{
                  if(field.getTypeCode() == 6){
                        dialog = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Scan QR Code to enter field data"},this);
                  }
                }
            }

            if(dialog != null){
                // While a dialog is open, a newly built one is not shown.
                if(!dialogShowing){
                    dialogShowing = true;
                    dialog.show();
                }

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
            }
        }

        /**
         * Builds the message and colour for an inline list. Null bounds become 0 and
         * 9.999999999E7, and a max above 999000 is treated as no limit. The result code is 0 for
         * green, 1 for amber and 2 for red. Examples: 0 selected with min 0 and max 3 gives the
         * amber up-to message; 2 selected with min 1 and max 3 gives green; 4 selected with min 1
         * and max 3 gives red.
         */
        private void showSelectionCount(int selected, Double min, Double max){
            String message = null;
            int result = 0;

            if(min == null) min = 0d;
            if(max == null) max = 9.999999999E7;

            if(selected == 0){
                if(max > 999000){
                    message = context.getString(R.string.no_items_selected);
                    result = 0;
                }
                else if(min == 0 && max > 0){
                    message = context.getString(R.string.up_to_n_allowed, max);
                    result = 1;
                }
                else if(min.doubleValue() == max.doubleValue()){
                    message = context.getString(R.string.can_select_n_items, min);
                    result = 1;
                }
                else if(min > 0 && max > 0){
                    message = context.getString(R.string.can_select_n_to_n_items, min,max);
                    result = 1;
                }
                else{
                    // Reached for bounds such as a negative min. The message stays null, so the
                    // text is cleared and coloured amber.
                    result = 1;
                }
            }
            else{
                if(max > 999000){
                    if(selected == 1){
                        message = context.getResources().getQuantityString(R.plurals.n_item_selected,selected,selected);
                    }
                    else{
                        message = context.getResources().getQuantityString(R.plurals.n_item_selected,selected,selected);
                    }

                    result = 0;
                }
                else if(selected < min || selected > max){
                    if(selected > 0){
                        if(min == 1 && max == 1){
                            message = context.getString((R.string.n_selected_only_one_can_be_selected), selected);
                        }
                        else if(min.doubleValue() == max.doubleValue()) {
                            message = context.getString(R.string.n_selected_only_n_can_be_selected_2, selected, max);
                        }
                        else{
                            message = context.getString(R.string.n_items_selected_select_n_to_n, selected, min, max);
                        }

                        result = 2;
                    }
                }
                else{
                    result = 0;
                    if(min == 1 && max == 1){
                        message = context.getString((R.string.n_selected_only_one), selected);
                    }
                    else if(min == 0 && max == 1){
                        message = context.getString((R.string.n_selected_can_select_0_to_1_items), selected);
                    }
                    else if(min.doubleValue() == max.doubleValue()){
                        message = context.getString((R.string.n_selected_only_n_can_be_selected), selected, max);
                    }
                    else {
                        message = context.getString(R.string.n_items_selected_can_select_n_to_n_items, selected, min, max);
                    }
                }
            }

            expectedValue.setVisibility(View.VISIBLE);
            expectedValue.setText(message);
            if(result == 0){
                expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_green));
            }
            else if(result == 1){
                expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_amber));
            }
            else{
                expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_red));
            }
        }

        /**
         * Colours the field's own expectation text. -1 means no value yet and gives amber; a value
         * inside the inclusive bounds gives green; anything else gives red. Example: min 2 and max
         * 5 gives green for 5 and red for 6. When the field describes no expectation, the view is
         * left exactly as it was.
         */
        private void showExpectedValue(ConfigField field, double measurement, Double min, Double max){
            String message = field.describeExpected(context);
            int result = 0;

            if(min == null) min = 0d;
            if(max == null) max = 9.999999999E7;

            if(message != null){
                expectedValue.setText(message);
                expectedValue.setVisibility(View.VISIBLE);

                if(measurement == -1){
                    result = 1;
                }else if(measurement >= min && measurement <= max){
                    result = 0;
                }
                else{
                    result = 2;
                }

                if(result == 0){
                    expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_green));
                }
                else if(result == 1){
                    expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_amber));
                }
                else{
                    expectedValue.setTextColor(ContextCompat.getColor(context,R.color.registry_red));
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getAdapterPosition();
            Map<String,Object> item = items.get(position);

            ConfigField field = (ConfigField) item.get("label");
            WelsaZaField formField = (WelsaZaField) item.get("value");

            // Only the boolean switch writes a value. The rows are refreshed in any case, so later
            // sections re-check their locks.
            if(buttonView.getId() == R.id.form_boolean_switch){
                if(formField==null) formField = controller.addNewFormField(field,18,isChecked);
                else formField = controller.updateFormField(formField,18, isChecked);
                item.put("value",formField);
            }
            refreshFrom(position);
        }

        /**
         * Handles a choice from the image-source dialog. It uses the same hasValue and type-code
         * tests as showImageSourceDialog, so each index reaches the action whose label was shown.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String,Object> item = items.get(getAdapterPosition());
            ConfigField field = (ConfigField) item.get("label");
            WelsaZaField formField = (WelsaZaField) item.get("value");

            if(field != null){
                if(hasValue){
                    if(field.getTypeCode() == 6){
                        handleChoice(field,formField,which);
                    }
                    else{
                        handlePhotoChoice(field,formField,which);
                    }
                }
                else{
                    if(field.getTypeCode() == 6){
                       handleSketchChoice(field,formField,which);
                    }
                }
            }

            // Rebinds the row, for example to pick up a new attachment count or a new camera icon
            // colour.
            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done saves and closes the edit box, refreshes the rows from here on and moves focus
            // away. editing is reset only after the save, so the focus loss during the save does
            // not save twice.
            if(EditorInfo.IME_ACTION_DONE == actionId) {
                saveEditedText(true);
                refreshFrom(getAdapterPosition());
                valueText.requestFocus();
                editing = false;
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Only the value area of the row is handled here. A row without a ConfigField is the
            // form-location row.
            if(v.getId() == R.id.form_info_page_section_layout) {
                Map<String, Object> item = items.get(getAdapterPosition());
                ConfigField field = (ConfigField) item.get("label");
                WelsaZaField formField = (WelsaZaField) item.get("value");

                if(field == null) {
                    controller.selectFormLocation();
                }
                else{
                    // The choices are attached to the field now, so the picker the controller
                    // opens has the current options.
                    field.setItems(choicesByField.get(field.getId()));

                    String fieldType = field.getType();
                    String fieldTitle = field.getTitle();

                    int fieldId = FieldTypes.typeIdFromName(fieldType);
                    String stringResult;

                    switch(fieldId) {
                        case 1:
                             controller.openDatePicker(field,formField,getAdapterPosition());
                             break;
                         case 2:
                             controller.pickTime(field,formField,getAdapterPosition());
                             break;
                        case 3:
                            controller.pickDateTime(field,formField,getAdapterPosition());
                            break;
                        case 6:
                            // Text is edited by the controller. The value text is hidden until the
                            // row is rebound.
                            valueText.setVisibility(View.GONE);
                            stringResult = null;

                            if(formField != null) stringResult = formField.getFieldString();

                            controller.editTextField(field,formField,stringResult,getAdapterPosition());
                            break;
                        case 7:
                        case 8:
                            // Integers and decimals are edited in place. The current value is
                            // preloaded in the same format bindField uses, with the cursor at the
                            // end, and Done or focus loss saves it through saveEditedText.
                            valueText.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);

                            if(fieldId == 7){
                                editText.addTextChangedListener(this);
                            }

                            if(formField != null){
                                if(fieldId == 8){
                                    DecimalFormat df = new DecimalFormat("0");
                                    df.setMaximumFractionDigits(340);
                                    editText.setText(df.format(formField.getFieldDouble()));
                                }
                                else{
                                    editText.setText(String.valueOf(formField.getFieldInt()));
                                }

                                int pos = editText.getText().length();
                                editText.setSelection(pos);
                            }

                            // The keyboard type comes from the field's configured flags.
                            editText.setInputType(field.getKeyboardFlags());
                            editText.setOnEditorActionListener(this);
                            editText.addTextChangedListener(this);
                            editText.requestFocus();

                            KeyboardUtils.showKeyboard(context);
                            break;
                        case 11:
                            controller.selectCostCode(formField,getAdapterPosition());
                            break;
                        case 13:
                            controller.setScreenTitle(fieldTitle);
                            controller.openNamePicker(getAdapterPosition());
                            break;
                        case 14:
                            controller.captureSignature(field,formField, getAdapterPosition());
                            break;
                        case 15:
                           String renderingText = controller.getRenderingType(field);
                            // Only opens a picker in one-line mode, when the dynamic list is
                            // enabled or a rendering type is set. Inline mode is handled by the
                            // buttons made in bindField.
                            if(field.getDisplayOneLine() == 1) {
                                if ((field.getDynamicListEnabled() == 2) || (renderingText != null)) {
                                    controller.openListPicker(field, formField, getAdapterPosition(), renderingText);
                                }
                            }
                            break;
                        }
                    }
                }
        }

        /**
         * Recolours the expectation text while the user types. Text uses its length, while
         * integers and decimals use the parsed number. Empty or unparseable input stays at -1,
         * which gives amber.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Map<String,Object> item = items.get(getAdapterPosition());

            ConfigField field = (ConfigField) item.get("label");

            String characters = s.toString();
            double value;
            String result;
            int intValue=-1;

            if(field != null) {
                String fieldType = field.getType();
                int fieldId = FieldTypes.typeIdFromName(fieldType);

                switch(fieldId) {
                    case 6:
                        value = characters.equals("") ? -1 : characters.length();
                        showExpectedValue(field, value, field.getFieldMin(), field.getFieldMax());
                        break;
                    case 7:
                        if(!characters.equals("")){
                            try {
                                if(!characters.isEmpty()) {
                                    result = StringTruncator.truncateText(characters,10,0);
                                    // When truncateText changes the input, the box is rewritten
                                    // and the cursor moved to the end. setText calls this watcher
                                    // again with the shortened text.
                                    if(!result.equals(characters)) {
                                        editText.setText(result);
                                        int pos = editText.getText().length();
                                        editText.setSelection(pos);
                                        characters = result;
                                    }
                                }else {
                                    return;
                                }
                                intValue = Integer.parseInt(characters);
                            } catch (NumberFormatException e) {
                                // Unparseable integer input is only logged, and intValue stays -1.
                                CrashReporter.logDetail(TAG,"eform adapter update fieldTypeInt : " + e);
                            }
                        }

                        showExpectedValue(field,intValue,field.getFieldMin(),field.getFieldMax());

                        break;
                    case 8:
                        value = -1;
                        if(!characters.equals("")){
                            try {
                                if(!characters.isEmpty()) {
                                    result = StringTruncator.truncateText(characters,8,2);
                                    if(!result.equals(characters)) {
                                        editText.setText(result);
                                        int pos = editText.getText().length();
                                        editText.setSelection(pos);
                                        characters = result;
                                    }
                                }else{
                                    return;
                                }

                                // Decimal fields may hold fractional values
                                value = Double.parseDouble(characters);

                            }catch (NumberFormatException e){
                                // Unparseable decimal input is only logged, and value stays -1.
                                CrashReporter.logDetail(TAG,"eform adapter update fieldTypeDecimal : " + e);
                            }
                        }
                        showExpectedValue(field,value,field.getFieldMin(),field.getFieldMax());
                        break;
                }
            }
        }

        /**
         * Required by TextWatcher. Validation happens in onTextChanged.
         */
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Listeners are attached once here rather than on every bind. The handlers find their row
         * through getAdapterPosition, so reused holders still act on the row they currently show.
         */
        private FieldViewHolder(@NonNull View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.form_info_page_section_layout);
            infoLayout.setOnClickListener(this);
            labelText = itemView.findViewById(R.id.form_detail_label_text);
            valueText = itemView.findViewById(R.id.form_detail_value_text);
            subValue = itemView.findViewById(R.id.subValueText);
            cameraButton = itemView.findViewById(R.id.cameraButton);
            filesButton = itemView.findViewById(R.id.filesButton);
            signatureImage = itemView.findViewById(R.id.rf_signature_image_view);
            expectedValue = itemView.findViewById(R.id.form_expected_value_text);
            booleanSwitch = itemView.findViewById(R.id.form_boolean_switch);
            editText = itemView.findViewById(R.id.form_editText);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus saves the typed value, unless a Done-triggered save is already
                    // running.
                    if(!hasFocus) {
                        if(!editing){
                            saveEditedText(false);
                            editing = false;
                        }
                    }
                }
            });
            optionsLayout = itemView.findViewById(R.id.form_dynamic_list_item_layout);
            cardBack = itemView.findViewById(R.id.rf_card_back);
            backLabel = itemView.findViewById(R.id.rf_back_label_text);
            returnButton = itemView.findViewById(R.id.rf_return_button);
            addPhotoLayout = itemView.findViewById(R.id.add_photo_layout);

            this.photoList = itemView.findViewById(R.id.photo_recycler_view);
            // Attachments are listed vertically with a divider between them.
            this.photoList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            this.photoList.setLayoutManager(manager);
        }

    }

}
