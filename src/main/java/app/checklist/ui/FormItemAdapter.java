/*
 * Shows a checklist form as a RecyclerView list built from a caller-owned list of maps, where each
 * map has a "type" key and, depending on the type, "label", "value" and "objectValue" entries.
 * getItemViewType turns the type string into a view type, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder reads the row's map and fills that holder. Edits made in a row go
 * through the presenter, which creates or updates the WelsaZaField, and the result is written back
 * into the same map. refreshFrom or refreshAll then recomputes which "section" rows are enabled
 * and rebinds the affected rows. Across holders, the shared state is the items list, the
 * expanded-row position with its log, the per-field enabled map, and the last GPS fix.
 */
package app.checklist.ui;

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

import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.DalroTraItem;
import app.form2.ProjectForm;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.listeners.ListListener;
import app.listeners.SnagActionListener;
import app.reminder.ChecklistAttachmentAdapter;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.KeyboardUtils;
import app.util.SignatureBackground;
import app.util.StringTruncator;
import app.util.TintedDrawables;
import app.dialogs.DialogHelper;
import model2.CostCode;
import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.recyclerview.widget.DividerItemDecoration;

public class FormItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag passed to CrashReporter.logDetail when an integer or decimal entry fails to parse.
     */
    private static final String TAG = "a";

    /**
     * Supplies data for display, such as signee name, trade package, list items and location. It
     * also receives every edit, and its createField and updateFormField return the value object
     * that is stored back into a row map.
     */
    private final SnagActionListener presenter;
    /**
     * Row model that the caller shares by reference. commitEdit, onCheckedChanged and setValueAt
     * change these maps in place, so the caller sees new values without a copy. The class of
     * "label" and "value" depends on the row type: header rows hold Strings, while section rows
     * hold FormField and WelsaZaField.
     */
    private final List<Map<String, Object>> items;
    private final Context context;
    /**
     * Opens the camera, gallery, sketch and plan markup actions, and is also handed to each row's
     * attachment adapter.
     */
    private final ListListener formActions;
    /**
     * Read only for isForceCompletionOrder, which decides whether section rows unlock one at a
     * time.
     */
    private final ProjectForm checklist;
    private final SignatureBackground imageHelper;
    /**
     * Each toggle appends a single-entry map of row position to the new expandedPosition.
     * FieldHolder.bind replays every entry for its own position in list order, so the most recent
     * entry wins.
     */
    private final List<Map<Integer, Object>> expansionLog;
    /**
     * Position of the one row showing its attachment card instead of its content, or -1 when no
     * row is expanded. A single int means at most one row is treated as expanded at a time.
     */
    private int expandedPosition = -1;
    /**
     * Rebuilt by updateSectionStates and keyed by getHubFieldId. bind treats a field with no entry
     * as enabled.
     */
    private Map<String, Boolean> sectionEnabled; // field key -> should be enabled
    /**
     * Form instance data that supplies project and registry ids for signature files, attachments,
     * state, and dirty or upload flags.
     */
    private final WelsaZa session;
    /**
     * List options keyed by the label's row id. onClick(View) applies them to the label before it
     * opens any editor.
     */
    private final Map<Long, List<HubConfig>> optionsByList;
    /**
     * Read from the presenter once, at construction.
     */
    private final boolean gpsEnabled;
    /**
     * One-element holder for the latest GPS fix. LocationHolder.bind replaces it on every bind,
     * and LocationHolder.hasLocation reads it.
     */
    private Location[] locations;
    /**
     * Used only to post a rebind from BravoTecHolder's switch callback, so the notify runs after
     * the callback has returned.
     */
    private final RecyclerView recyclerView;

    /**
     * Header row that shows a title string on a background that marks whether the header carries a
     * value string.
     */
    private class LabelHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final ConstraintLayout layout;

        private LabelHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.checklist_label_layout);
            labelText = itemView.findViewById(R.id.checklist_label_text);
            // The colour does not vary by row, so it is set once when the holder is created.
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
        }

        private void bind(String title, String value) {
            labelText.setText(title);
            // Only null picks dark grey; any non-null string, even an empty one, picks blue.
            if (value == null) {
                layout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_dark_grey));
            } else {
                layout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_blue));
            }
        }
    }

    /**
     * One holder type serves every "section" row, whatever its field type. It is its own listener
     * for row taps, dialog choices, the keyboard Done action, switch changes and text changes.
     * Each callback therefore finds its row with getLayoutPosition and reads the current map from
     * items, not the objects passed to bind.
     */
    private class FieldHolder extends RecyclerView.ViewHolder implements DialogInterface.OnClickListener, View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
        private final ConstraintLayout sectionLayout;
        private final TextView labelText;
        private final TextView valueText;
        private final ImageButton cameraButton;
        private final ImageButton filesButton;
        private final ImageView signatureImage;
        private final TextView expectedValueText;
        private final Switch booleanSwitch;
        private final EditText editText;
        private final FlexboxLayout dynamicLayout;
        private final CardView cardBack;
        private final TextView backLabel;
        private final Button returnButton;
        private final LinearLayout addPhotoLayout;
        private final RecyclerView photoList;
        /**
         * Set during bind. It decides the row colours and action buttons, which choices
         * showImageSourceDialog offers, and how onClick(DialogInterface, int) reads the chosen
         * index.
         */
        private boolean hasValue;
        private final TextView subValueText;
        /**
         * Stops a second source dialog from being shown while one is still open; the dialog's
         * dismiss listener clears it.
         */
        private boolean dialogOpen;
        /**
         * Set true by commitEdit before any focus moves. A focus loss caused by the commit, such
         * as the requestFocus in onEditorAction, then does not start a second commit.
         */
        private boolean editing;

        private FieldHolder(@NonNull View itemView) {
            super(itemView);
            sectionLayout = itemView.findViewById(R.id.form_info_page_section_layout);
            // A tap anywhere on the row content goes to onClick(View), which opens the editor for
            // the field type.
            sectionLayout.setOnClickListener(this);
            labelText = itemView.findViewById(R.id.form_detail_label_text);
            valueText = itemView.findViewById(R.id.form_detail_value_text);
            subValueText = itemView.findViewById(R.id.subValueText);
            cameraButton = itemView.findViewById(R.id.cameraButton);
            filesButton = itemView.findViewById(R.id.filesButton);
            signatureImage = itemView.findViewById(R.id.rf_signature_image_view);
            expectedValueText = itemView.findViewById(R.id.form_expected_value_text);
            booleanSwitch = itemView.findViewById(R.id.form_boolean_switch);
            editText = itemView.findViewById(R.id.form_editText);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the inline editor saves what was typed. This is skipped while a
                    // commit is already running, and the flag is cleared afterwards.
                    if (!hasFocus && !editing) {
                        commitEdit(false);
                        editing = false;
                    }
                }
            });
            dynamicLayout = itemView.findViewById(R.id.form_dynamic_list_item_layout);
            cardBack = itemView.findViewById(R.id.rf_card_back);
            backLabel = itemView.findViewById(R.id.rf_back_label_text);
            returnButton = itemView.findViewById(R.id.rf_return_button);
            addPhotoLayout = itemView.findViewById(R.id.add_photo_layout);
            photoList = itemView.findViewById(R.id.photo_recycler_view);
            // The 1 is the vertical orientation constant, matching the vertical layout manager
            // below.
            photoList.addItemDecoration(new DividerItemDecoration(context, 1));
            LinearLayoutManager attachmentLayoutManager = new LinearLayoutManager(context);
            attachmentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            photoList.setLayoutManager(attachmentLayoutManager);
        }

        /**
         * Holders are recycled, so every per-type widget is first reset to hidden or empty before
         * the field type decides what to show. The method then applies expansion from the log,
         * loads the attachments, picks the buttons and colours from hasValue, and dims the row if
         * the completion order disables it. position is captured for the click listeners created
         * here.
         */
        private void bind(final FormField label, final WelsaZaField value, final Object objectValue, final int position) {
            // Cleared first so a label without a title does not keep the previous row's title.
            labelText.setText("");
            if (label != null) {
                if (label.getTitle() != null) {
                    labelText.setText(label.getTitle());
                    backLabel.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
                    backLabel.setText(label.getTitle());
                }
            }
            // These resets undo whatever a previous row left visible in this recycled holder; each
            // case below turns on only what it needs.
            hasValue = false;
            valueText.setText("");
            valueText.setVisibility(View.VISIBLE);
            subValueText.setVisibility(View.GONE);
            signatureImage.setVisibility(View.GONE);
            expectedValueText.setVisibility(View.GONE);
            booleanSwitch.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            dynamicLayout.setVisibility(View.GONE);
            // -1 means the row has no label, which is the form location row. updateActionButtons
            // and updateCameraButtons check for it.
            int type = -1;
            // -1 tells updateExpectedValue that no value exists, which gives the amber colour.
            double v = -1;
            // a row without label and without value is the form location row
            if (label != null || value == null) {
                if (label != null) {
                    // The numeric ids from typeIdFromName are the case labels below, and
                    // commitEdit and onClick(View) use the same ids.
                    type = FieldTypes.typeIdFromName(label.getType());
                    switch (type) {
                        case 1: // date
                            if (value != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                // getDate is read only when a value exists, and its time in
                                // milliseconds is formatted in the device time zone.
                                valueText.setText(DateFormat.format("dd/MM/yyyy", value.getDate().getTime()));
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            break;
                        case 2: // time
                            if (value != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(DateFormat.format("HH:mm", value.getDate().getTime()));
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            break;
                        case 3: // date and time
                            if (value != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(DateFormat.format("dd/MM/yyyy, HH:mm", value.getDate().getTime()));
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            break;
                        case 8: // decimal
                            if (value != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                // The "0" pattern with up to 340 fraction digits prints the double
                                // without grouping or trailing zeros; for example 2.50 shows as
                                // 2.5 and 3.0 shows as 3.
                                DecimalFormat df = new DecimalFormat("0");
                                df.setMaximumFractionDigits(340); //340 = DecimalFormat.DOUBLE_FRACTION_DIGITS
                                valueText.setText(df.format(value.getDoubleValue()));
                                // The shown number is also the one range-checked below.
                                v = value.getDoubleValue();
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            // Runs with or without a value. Without one, v stays -1, and the hint
                            // turns amber if the label has hint text.
                            updateExpectedValue(label, v, label.getFieldMin(), label.getFieldMax());
                            break;
                        case 7: // integer
                            if (value != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(String.valueOf(value.getIntValue()));
                                v = value.getIntValue();
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            updateExpectedValue(label, v, label.getFieldMin(), label.getFieldMax());
                            break;
                        case 6: // string
                            if (value != null && value.getStringValue() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(value.getStringValue());
                                // For strings the length is what gets range-checked; for example
                                // "abc" checks 3 against the field min and max.
                                v = value.getStringValue().length();
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            updateExpectedValue(label, v, label.getFieldMin(), label.getFieldMax());
                            break;
                        case 12: // text
                            if (value != null && value.getStringValue() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(value.getStringValue());
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            break;
                        case 13: // note
                            if (value != null) {
                                // A note row displays the presenter's signee name, not the value's
                                // content. A null name leaves the row blank, and an empty name
                                // does not count as a value.
                                String note = presenter.getSigneeName();
                                if (note != null) {
                                    valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    valueText.setText(note);
                                    hasValue = !note.equals("");
                                }
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            } else {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(R.string.tap_to_select);
                            }
                            break;
                        case 11: // cost code
                            if (value != null) {
                                // The code shown comes from the presenter's trade package, not
                                // from the value: "official (subcontractor)" with the official
                                // description on a second line. A null package leaves the row
                                // blank and unanswered.
                                CostCode cx = presenter.getTradePackage();
                                if (cx != null) {
                                    String level1 = cx.getOfficialCode();
                                    String level2 = cx.getSubcontractorCode();
                                    valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    subValueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    valueText.setText(level1 + " (" + level2 + ")");
                                    subValueText.setText(cx.getOfficialDescription());
                                    subValueText.setVisibility(View.VISIBLE);
                                    hasValue = true;
                                }
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            } else {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(R.string.tap_to_select);
                            }
                            break;
                        case 18: // boolean
                            // The listener is removed while the stored state is restored;
                            // otherwise setChecked would call onCheckedChanged, which writes a
                            // value and refreshes rows.
                            booleanSwitch.setOnCheckedChangeListener(null);
                            if (value != null) {
                                if (value.getBoolValue()) {
                                    booleanSwitch.setChecked(true);
                                } else {
                                    booleanSwitch.setChecked(false);
                                }
                                if (label.getHintText() != null) {
                                    booleanSwitch.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    booleanSwitch.setText(label.getHintText());
                                } else {
                                    booleanSwitch.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    booleanSwitch.setText(R.string.select_yes_or_no);
                                }
                                valueText.setVisibility(View.GONE);
                                booleanSwitch.setVisibility(View.VISIBLE);
                                booleanSwitch.setTextColor(ColorUtils.getColor(context, R.color.black));
                                hasValue = true;
                            } else if (label.getHintText() != null) {
                                booleanSwitch.setChecked(false);
                                booleanSwitch.setTextColor(ColorUtils.getColor(context, R.color.black));
                                booleanSwitch.setText(label.getHintText());
                            } else {
                                booleanSwitch.setChecked(false);
                                booleanSwitch.setTextColor(ColorUtils.getColor(context, R.color.black));
                                booleanSwitch.setText(R.string.select_yes_or_no);
                            }
                            // With a value or without, the switch shows: a new form's field gets its value from it.
                            valueText.setVisibility(View.GONE);
                            booleanSwitch.setVisibility(View.VISIBLE);
                            // Put back only after the switch reflects the stored state, so only
                            // user changes reach onCheckedChanged.
                            booleanSwitch.setOnCheckedChangeListener(this);
                            break;
                        case 14: // signature
                            if (value != null) {
                                // The signature image file is found from the value together with
                                // the session's project, registry config and form ids.
                                File parentDir = value.getSignatureFile(context, session.getProjectId(), session.getRegistryConfigId(), session.getHubFormId());
                                if (parentDir.exists()) {
                                    String mode = label.findPropertyValue(context, "background");
                                    Bitmap s = BitmapFactory.decodeFile(parentDir.getAbsolutePath());
                                    Bitmap bg = imageHelper.getBackground(mode);
                                    // The background is merged only if the file decoded. A file
                                    // that exists but does not decode leaves the row unanswered.
                                    Bitmap merged = s == null ? null : imageHelper.overlaySignature(bg, s);
                                    if (s != null) {
                                        // The decoded signature is recycled once merging is done;
                                        // only the merged bitmap is set on the ImageView.
                                        s.recycle();
                                    }
                                    if (merged != null) {
                                        signatureImage.setVisibility(View.VISIBLE);
                                        signatureImage.setImageBitmap(merged);
                                        hasValue = true;
                                    }
                                }
                            } else if (label.getHintText() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            } else {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(R.string.tap_to_sign);
                            }
                            break;
                        case 15: // list
                            // Starts empty so the size checks below work when the row has no
                            // value.
                            List<FieldListItem> fieldListItems = new ArrayList<>();
                            if (value != null) {
                                fieldListItems = presenter.getRegistryFieldItems(value.getRowId());
                            }
                            StringBuilder sb = new StringBuilder();
                            String listMode = presenter.getListMode(label);
                            // Buttons are built only for a static list (dynamic value 0) with
                            // display type 2, when the list mode is null or "list". Other lists
                            // show their selection as text in valueText.
                            if (label.getDynamicListValue() == 0 && label.getListDisplayType() == 2 && (listMode == null || listMode.equals("list"))) {
                                // Clears the buttons left from the previous binding of this
                                // recycled holder before new ones are added.
                                dynamicLayout.removeAllViewsInLayout();
                                List<DalroTraItem> items = presenter.getHubFormItems(label.getRowId());
                                if (items.size() > 0) {
                                    dynamicLayout.setVisibility(View.VISIBLE);
                                }
                                for (final DalroTraItem item : items) {
                                    Button b = new Button(context);
                                    // The button is tagged with its item text so duplicates can be
                                    // detected and the selected items found again below.
                                    String btnTag = String.valueOf(item.getItemText());
                                    b.setTag(btnTag);
                                    b.setText(item.getItemText());
                                    b.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The presenter records the selection. refreshFrom
                                            // then rebinds this row and every row after it,
                                            // because answering this row can unlock later rows
                                            // under forced completion order.
                                            presenter.onRegistryListItemSelected(label, value, item.getItemText(), position);
                                            refreshFrom(position);
                                        }
                                    });
                                    // Items with the same text produce a single button, and the
                                    // first one wins.
                                    if (dynamicLayout.findViewWithTag(btnTag) == null) {
                                        dynamicLayout.addView(b);
                                    }
                                }
                                // Checks the number of selected items against the field's min and
                                // max and shows a coloured hint; see updateSelectionCount.
                                updateSelectionCount(fieldListItems.size(), label.getFieldMin(), label.getFieldMax());
                            }
                            if (value != null && (fieldListItems != null && fieldListItems.size() > 0)) {
                                // Selected item texts are joined with commas, for example "A, B,
                                // C", and the button for each selected item is tinted grey.
                                for (int i = 0; i < fieldListItems.size(); i++) {
                                    FieldListItem f = fieldListItems.get(i);
                                    sb.append(f.getItemText());
                                    if (i < fieldListItems.size() - 1) {
                                        sb.append(", ");
                                    }
                                    String btnTag = String.valueOf(f.getItemText());
                                    if (label.getDynamicListValue() == 0 && dynamicLayout.findViewWithTag(btnTag) != null) {
                                        ((Button) dynamicLayout.findViewWithTag(btnTag)).getBackground().setColorFilter(ColorUtils.getColor(context, R.color.action_bar_grey), PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                                // Display type 2 shows the selection on the buttons, so the joined
                                // text is not written to valueText.
                                if (label.getListDisplayType() != 2) {
                                    valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                    valueText.setText(sb.toString());
                                }
                                hasValue = true;
                            } else if (label.getHintText() != null && label.getListDisplayType() != 2) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                                valueText.setText(label.getHintText());
                            }
                            break;
                    }
                } else {
                    // Form location row: without objectValue it prompts the user to choose a
                    // location; with one it shows the presenter's location name and counts as
                    // answered.
                    if (objectValue == null) {
                        labelText.setText(R.string.form_location);
                        valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                        valueText.setText(R.string.select_a_location);
                    } else {
                        labelText.setText(R.string.form_location);
                        valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                        valueText.setText(presenter.getLocationName());
                        hasValue = true;
                    }
                }
            }
            // Replays the expansion log for this position. Later entries overwrite earlier ones,
            // so a log of {3→3} then {3→-1} leaves row 3 collapsed.
            if (expansionLog.size() > 0) {
                for (int i = 0; i < expansionLog.size(); i++) {
                    Map<Integer, Object> map = expansionLog.get(i);
                    if (map.containsKey(position)) {
                        Object stored = map.get(position);
                        expandedPosition = (int) stored;
                    }
                }
            }
            // An expanded row hides its content and shows the attachment card in its place.
            final boolean isExpanded = position == expandedPosition;
            sectionLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            cardBack.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            cardBack.setActivated(isExpanded);
            final int p = position;
            final int pos = position;
            // Toggles this row between content and attachment card using isExpanded from this
            // binding. It logs the new state so later binds replay it, and rebinds only this row.
            filesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandedPosition = isExpanded ? -1 : p;
                    expansionLog.add(newExpansionEntry(pos, expandedPosition));
                    FormItemAdapter.this.notifyItemChanged(pos);
                }
            });
            // Does the same toggle as the files button, from the card's return button. The
            // notifyItemChanged below rebinds the row, and that rebind sets the final visibility
            // from expandedPosition.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sectionLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                    sectionLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    sectionLayout.setActivated(isExpanded);
                    expandedPosition = isExpanded ? -1 : p;
                    expansionLog.add(newExpansionEntry(pos, expandedPosition));
                    FormItemAdapter.this.notifyItemChanged(pos);
                }
            });
            List<Attachment> attachments = new ArrayList<>();
            if (value != null) {
                // Attachments are loaded on every bind, keyed by the value's key. A row without a
                // value always shows an empty list.
                attachments = session.loadAttachments(context, value.getValueOrFieldKey());
            }
            // The files icon switches to its active version when the row has at least one
            // attachment.
            if (attachments.size() > 0) {
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files_active);
            } else {
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files);
            }
            // A new attachment adapter is built for each bind, so the list always matches the
            // attachments just loaded.
            ChecklistAttachmentAdapter attachmentListAdapter = new ChecklistAttachmentAdapter(context, attachments, formActions);
            photoList.setAdapter(attachmentListAdapter);
            // An answered row gets its camera and add-photo taps, buttons chosen by validation,
            // and light grey colours. An unanswered row is light blue, and shows a camera button
            // only when updateCameraButtons allows it.
            if (hasValue) {
                setCameraClick();
                setAddPhotoClick();
                updateCameraIcon(label, attachments);
                updateActionButtons(value, label, type);
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
                sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            } else {
                updateCameraIcon(label, attachments);
                updateCameraButtons(label, type, attachments);
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }
            final boolean sectionsEnabled;
            // Rows without a label, or whose field has no entry in sectionEnabled, are treated as
            // enabled.
            if ((label != null) && (sectionEnabled.get(label.getHubFieldId()) != null)) {
                sectionsEnabled = sectionEnabled.get(label.getHubFieldId());
            } else {
                sectionsEnabled = true;
            }
            if (sectionsEnabled) {
                sectionLayout.setAlpha(1f);
                sectionLayout.setEnabled(true);
            } else {
                // A disabled row is dimmed to 30% opacity. Because the view is disabled, its click
                // listener does not fire, so the editor cannot be opened until earlier rows are
                // answered.
                sectionLayout.setAlpha(0.3f);
                sectionLayout.setEnabled(false);
            }
        }

        /**
         * INVISIBLE keeps the buttons' space, so the row layout does not shift when they are
         * hidden.
         */
        private void hideActions() {
            cameraButton.setVisibility(View.INVISIBLE);
            filesButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Saves the inline editor's text for integer, decimal or string fields. b true hides the
         * editor and shows the value text (the Done path); false leaves the editor visible (the
         * focus-loss path). Empty text becomes a null input. The new value object from the
         * presenter replaces "value" in the row map. Other field types are not saved here.
         */
        private void commitEdit(boolean b) {
            // Set before the keyboard hides and focus moves, so the focus listener does not call
            // this method again.
            editing = true;
            int pos = getLayoutPosition();
            Map<String, Object> map = items.get(pos);
            FormField label = (FormField) map.get("label");
            WelsaZaField value = (WelsaZaField) map.get("value");
            KeyboardUtils.hideKeyboard(context, editText);
            if (b) {
                editText.setVisibility(View.GONE);
                valueText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.GONE);
            }
            // A null input means "nothing typed", which numeric fields treat as clearing the
            // value.
            String input = null;
            if (editText.getText() != null && !editText.getText().toString().equals("")) {
                input = editText.getText().toString();
            }
            if (label != null) {
                int type = FieldTypes.typeIdFromName(label.getType());
                switch (type) {
                    case 6: // string
                        if (value == null) {
                            // Strings are saved even when the input is null, so an empty string
                            // field is created or updated with null.
                            map.put("value", presenter.createField(label, type, input));
                        } else {
                            map.put("value", presenter.updateFormField(value, type, input));
                        }
                        break;
                    case 7: // integer
                        if (value == null) {
                            if (input != null) {
                                try {
                                    map.put("value", presenter.createField(label, type, Integer.parseInt(input)));
                                } catch (NumberFormatException e) {
                                    // An unparsable integer, for example one past
                                    // Integer.MAX_VALUE, shows a toast and leaves the row map
                                    // unchanged.
                                    Toast.makeText(context, "Invalid integer value entered ", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (input != null) {
                                try {
                                    map.put("value", presenter.updateFormField(value, type, Integer.parseInt(input)));
                                } catch (NumberFormatException e) {
                                    Toast.makeText(context, "Invalid integer value entered ", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Clearing removes the value only when it has no value id and no
                                // attachments; setValueAt(null) then refreshes from this row. With
                                // attachments, the presenter shows its cannot-remove message. A
                                // value with a value id is left as it is.
                                if (value.getValueId() == null && !presenter.hasAttachments(value)) {
                                    map.remove("value");
                                    presenter.removeValue(value);
                                    setValueAt(null, pos);
                                } else if (value.getValueId() == null && presenter.hasAttachments(value)) {
                                    presenter.showCannotRemoveMessage();
                                }
                            }
                        }
                        break;
                    case 8: // decimal
                        if (value == null) {
                            if (input != null) {
                                try {
                                    // Rounds to at most two decimals with US symbols, so the
                                    // formatted text always uses '.' and parses back. For example,
                                    // "3.14159" becomes 3.14 and "2.5" stays 2.5. Input with a
                                    // comma separator fails Double.parseDouble and is only logged.
                                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                    double d = Double.parseDouble(df.format(Double.parseDouble(input)));
                                    map.put("value", presenter.createField(label, type, d));
                                } catch (NumberFormatException e) {
                                    // A failed decimal parse is logged without a toast, and the
                                    // row map is unchanged.
                                    CrashReporter.logDetail(TAG, "hub adapter add fieldTypeDecimal : " + e);
                                }
                            }
                        } else {
                            if (input != null) {
                                try {
                                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                    double d = Double.parseDouble(df.format(Double.parseDouble(input)));
                                    map.put("value", presenter.updateFormField(value, type, d));
                                } catch (NumberFormatException e) {
                                    CrashReporter.logDetail(TAG, "hub adapter update fieldTypeDecimal : " + e);
                                }
                            } else {
                                // Same clearing rule as for integers: removed only without a value
                                // id and without attachments.
                                if (value.getValueId() == null && !presenter.hasAttachments(value)) {
                                    map.remove("value");
                                    presenter.removeValue(value);
                                    setValueAt(null, pos);
                                } else if (value.getValueId() == null && presenter.hasAttachments(value)) {
                                    presenter.showCannotRemoveMessage();
                                }
                            }
                        }
                        break;
                }
            }
        }

        /**
         * True if any attachment has the photo type the label requires, "selfie" when
         * getPhotoSelfie is set and "photo" otherwise. An empty list gives false.
         */
        private boolean hasPhotoSource(FormField label, List<Attachment> attachments) {
            for (Attachment a : attachments) {
                if (label.getPhotoSelfie()) {
                    if ("selfie".equals(a.getPhotoType())) {
                        return true;
                    }
                } else {
                    if ("photo".equals(a.getPhotoType())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The index order must match the four-entry list in showImageSourceDialog: Camera,
         * Gallery, Sketch, Mark up plan.
         */
        private void dispatchFieldAction(FormField label, WelsaZaField value, int which) {
            if (which == 0) {
                formActions.openCamera(label, value);
            } else if (which == 1) {
                formActions.openGallery(value);
            } else if (which == 2) {
                formActions.openSketch(value);
            } else if (which == 3) {
                formActions.openMarkupPlan(value);
            }
        }

        /**
         * An unanswered string field's dialog lists only the QR option, so index 0 is the only
         * index acted on.
         */
        private void dispatchSelection(FormField label, WelsaZaField value, int which) {
            if (which == 0) {
                presenter.openQrScanner(label, value, getLayoutPosition());
            }
        }

        /**
         * The index order must match the five-entry list for answered string fields: Camera, QR
         * scan, Gallery, Sketch, Mark up plan.
         */
        private void dispatchChoice(FormField label, WelsaZaField value, int which) {
            if (which == 0) {
                formActions.openCamera(label, value);
            } else if (which == 1) {
                presenter.openQrScanner(label, value, getLayoutPosition());
            } else if (which == 2) {
                formActions.openGallery(value);
            } else if (which == 3) {
                formActions.openSketch(value);
            } else if (which == 4) {
                formActions.openMarkupPlan(value);
            }
        }

        @NonNull
        private HashMap<Integer, Object> newExpansionEntry(Integer key, Object exp) {
            HashMap<Integer, Object> map = new HashMap<>();
            map.put(key, exp);
            return map;
        }

        /**
         * Cost code (11) and note (13) rows never show the camera or files buttons. Other answered
         * rows show both only when validateField returns null or an empty hint; any non-empty hint
         * hides them.
         */
        private void updateActionButtons(WelsaZaField value, FormField label, int type) {
            if (label != null && type != -1) {
                switch (type) {
                    case 11:
                    case 13:
                        hideActions();
                        break;
                    default:
                        String hint = presenter.validateField(value);
                        if (hint != null && hint.length() > 0) {
                            hideActions();
                        } else {
                            cameraButton.setVisibility(View.VISIBLE);
                            filesButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                hideActions();
            }
        }

        /**
         * For unanswered rows: a string field whose label forces a photo and that already has a
         * matching photo gets a camera button (files stays hidden). Every other row with a known
         * type hides both buttons.
         */
        private void updateCameraButtons(FormField label, int type, List<Attachment> attachments) {
            if ((label != null) && (label.getForcePhoto()) && (hasPhotoSource(label, attachments)) ) {
                if (type != -1) {
                    switch (type) {
                        case 6:
                            setCameraClick();
                            cameraButton.setVisibility(View.VISIBLE);
                            filesButton.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            hideActions();
                    }
                }
            } else if ((label != null) && (type != -1)) {
                hideActions();
            } else {
                hideActions();
            }
        }

        private void setAddPhotoClick() {
            addPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageSourceDialog();
                }
            });
        }

        private void setCameraClick() {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageSourceDialog();
                }
            });
        }

        /**
         * The camera icon is tinted red while a forced photo is still missing. Otherwise the plain
         * icon's filters are cleared. mutate gives this view its own drawable state, so the tint
         * or clearing does not affect other users of the same resource.
         */
        private void updateCameraIcon(FormField label, List<Attachment> attachments) {
            Drawable d;
            if ((label != null) && (label.getForcePhoto() ) && (!hasPhotoSource(label, attachments)) ) {
                d = TintedDrawables.tintRed(context, R.drawable.ic_action_checklist_camera);
                d.mutate();
            } else {
                d = ColorUtils.getDrawable(context, R.drawable.ic_action_checklist_camera);
                if (d != null) {
                    d.mutate();
                    d.clearColorFilter();
                }
            }
            cameraButton.setImageDrawable(d);
        }

        /**
         * Builds the source dialog from the current row. An answered row gets camera, gallery,
         * sketch and markup, plus QR scanning for string fields. An unanswered string field gets
         * QR only. An unanswered field of any other type gets no dialog. The chosen index comes
         * back to onClick(DialogInterface, int).
         */
        private void showImageSourceDialog() {
            Dialog d = null;
            Map<String, Object> map = items.get(getLayoutPosition());
            FormField label = (FormField) map.get("label");
            if (label != null) {
                if (hasValue) {
                    if (label.getTypeOfFieldAsType() == 6) {
                        d = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Camera", "Scan QR Code to enter field data", "Gallery", "Sketch", "Mark up plan"}, this);
                    } else {
                        d = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Camera", "Gallery", "Sketch", "Mark up plan"}, this);
                    }
                } else {
                    if (label.getTypeOfFieldAsType() == 6) {
                        d = DialogHelper.createListDialog(context, "Select Image Source", new String[]{"Scan QR Code to enter field data"}, this);
                    }
                }
            }
            // A dialog is built on every call but shown only if none is open. Dismissing it clears
            // dialogOpen so the next tap can show one.
            if (d != null) {
                if (!dialogOpen) {
                    dialogOpen = true;
                    d.show();
                }
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogOpen = false;
                    }
                });
            }
        }

        /**
         * Picks the text and colour for the list selection hint: 0 green, 1 amber, 2 red. A null
         * min becomes 0, a null max becomes 9.999999999E07, and any max above 999000 counts as no
         * upper limit. For example, with min 1 and max 3: 0 selected is amber, 2 is green, 4 is
         * red. With no max, 0 selected is green.
         */
        private void updateSelectionCount(int selection, Double min, Double max) {
            String hint = null;
            int redAmberGreen = 2;
            if (min == null) {
                min = 0.0;
            }
            if (max == null) {
                max = 9.999999999E07;
            }
            if (selection == 0) {
                // With no effective upper limit, having nothing selected is still shown as green.
                if (max > 999000) {
                    hint = context.getString(R.string.no_items_selected);
                    redAmberGreen = 0;
                } else {
                    if (min == 0 && max > 0) {
                        hint = context.getString(R.string.up_to_n_allowed, max);
                    } else if (min.doubleValue() == max.doubleValue()) {
                        hint = context.getString(R.string.can_select_n_items, min);
                    } else if (min > 0 && max > 0) {
                        hint = context.getString(R.string.can_select_n_to_n_items, min, max);
                    }
                    redAmberGreen = 1;
                }
            } else {
                if (max > 999000) {
                    if (selection == 1) {
                        // getQuantityString chooses the singular or plural text from selection, so
                        // both branches give the right wording.
                        hint = context.getResources().getQuantityString(R.plurals.n_item_selected, selection, selection);
                    } else {
                        hint = context.getResources().getQuantityString(R.plurals.n_item_selected, selection, selection);
                    }
                    redAmberGreen = 0;
                } else if (selection >= min && selection <= max) {
                    if (min == 1 && max == 1) {
                        hint = context.getString(R.string.n_selected_only_one, selection);
                    } else if (min == 0 && max == 1) {
                        hint = context.getString(R.string.n_selected_can_select_0_to_1_items, selection);
                    } else if (min.doubleValue() == max.doubleValue()) {
                        hint = context.getString(R.string.n_selected_only_n_can_be_selected, selection, max);
                    } else {
                        hint = context.getString(R.string.n_items_selected_can_select_n_to_n_items, selection, min, max);
                    }
                    redAmberGreen = 0;
                } else if (selection > 0 && ((selection < min || selection > max))) {
                    if (min == 1 && max == 1) {
                        hint = context.getString(R.string.n_selected_only_one_can_be_selected, selection);
                    } else if (min.doubleValue() == max.doubleValue()) {
                        hint = context.getString(R.string.n_selected_only_n_can_be_selected_2, selection, max);
                    } else {
                        hint = context.getString(R.string.n_items_selected_select_n_to_n, selection, min, max);
                    }
                } else {
                    redAmberGreen = 0;
                }
            }
            // The hint is always made visible. A combination that no branch matches leaves hint
            // null, and the text is then empty.
            expectedValueText.setVisibility(View.VISIBLE);
            expectedValueText.setText(hint);
            if (redAmberGreen == 0) {
                expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_green));
            } else if (redAmberGreen == 1) {
                expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_amber));
            } else {
                expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_red));
            }
        }

        /**
         * Shows the label's own hint text, coloured by v against min and max. Nulls default the
         * same way as in updateSelectionCount. v of -1 is amber, in range is green, otherwise red;
         * for example, with min 2 and max 5, v 3 is green and 7 is red. Without hint text the
         * method does nothing.
         */
        private void updateExpectedValue(FormField label, double v, Double min, Double max) {
            String hint = label.getHintText();
            if (min == null) {
                min = 0.0;
            }
            if (max == null) {
                max = 9.999999999E07;
            }
            if (hint != null) {
                expectedValueText.setText(hint);
                expectedValueText.setVisibility(View.VISIBLE);
                int redAmberGreen = 2;
                if (v == -1) {
                    redAmberGreen = 1;
                } else if (v >= min && v <= max) {
                    redAmberGreen = 0;
                }
                if (redAmberGreen == 0) {
                    expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_green));
                } else if (redAmberGreen == 1) {
                    expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_amber));
                } else {
                    expectedValueText.setTextColor(ColorUtils.getColor(context, R.color.registry_red));
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row is found from the current layout position, because this listener is shared
            // across every row the holder is bound to.
            int pos = getLayoutPosition();
            Map<String, Object> map = items.get(pos);
            FormField label = (FormField) map.get("label");
            WelsaZaField value = (WelsaZaField) map.get("value");
            if (buttonView.getId() == R.id.form_boolean_switch) {
                if (value == null) {
                    // Type 18 is the boolean field id. The first toggle creates the value; later
                    // toggles update it.
                    map.put("value", presenter.createField(label, 18, isChecked));
                } else {
                    map.put("value", presenter.updateFormField(value, 18, isChecked));
                }
            }
            // Rebinds this row and the rows after it, since a newly answered boolean can unlock
            // later rows under forced completion order.
            refreshFrom(pos);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Rebuilds the same hasValue and field-type branches as showImageSourceDialog, so each
            // index is read against the list the user saw.
            Map<String, Object> map = items.get(getLayoutPosition());
            FormField label = (FormField) map.get("label");
            WelsaZaField value = (WelsaZaField) map.get("value");
            if (label != null) {
                if (hasValue) {
                    if (label.getTypeOfFieldAsType() == 6) {
                        dispatchChoice(label, value, which);
                    } else {
                        dispatchFieldAction(label, value, which);
                    }
                } else if (label.getTypeOfFieldAsType() == 6) {
                    dispatchSelection(label, value, which);
                }
            }
            // Rebinds the row afterwards, whatever was chosen, so icons and colours reflect the
            // current state.
            FormItemAdapter.this.notifyItemChanged(getLayoutPosition());
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is handled. Other actions return false so the keyboard's
            // default handling runs.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                commitEdit(true);
                refreshFrom(getLayoutPosition());
                // Moving focus away makes the editor lose focus. Because editing is still true,
                // the focus listener skips a second commit, and it is cleared only after that.
                valueText.requestFocus();
                editing = false;
                handled = true;
            }
            return handled;
        }

        @Override
        public void onClick(View v) {
            // Row tap: the location row (no label) opens form info. Other rows first get their
            // list options applied, then open the editor for their field type, passing the row
            // position so the result can be stored back with setValueAt.
            if (v.getId() == R.id.form_info_page_section_layout) {
                Map<String, Object> map = items.get(getLayoutPosition());
                FormField label = (FormField) map.get("label");
                WelsaZaField value = (WelsaZaField) map.get("value");
                if (label == null) {
                    presenter.openFormInfo();
                } else {
                    // Options are attached before dispatch so any editor opened below sees them.
                    label.setProperties(optionsByList.get(label.getRowId()));
                    int type = FieldTypes.typeIdFromName(label.getType());
                    String title = label.getTitle();
                    switch (type) {
                        case 1: // date
                            presenter.openDateSelector(label, value, getLayoutPosition());
                            break;
                        case 2: // time
                            presenter.openTimePicker(label, value, getLayoutPosition());
                            break;
                        case 3: // date and time
                            presenter.openDateTimePicker(label, value, getLayoutPosition());
                            break;
                        case 6: // string
                            valueText.setVisibility(View.GONE);
                            String costCodeRowId = null;
                            if (value != null) {
                                // The stored string value is passed on as costCodeRowId.
                                costCodeRowId = value.getStringValue();
                            }
                            presenter.openStringEditor(label, value, costCodeRowId, getLayoutPosition());
                            break;
                        case 7: // integer
                            // Integer and decimal fields are edited inline: the value text hides,
                            // the EditText shows pre-filled with the cursor at the end, and the
                            // keyboard opens. Done or focus loss then commits through commitEdit.
                            valueText.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);
                            editText.addTextChangedListener(FieldHolder.this);
                            editText.getText().clear();
                            if (value != null) {
                                editText.setText(String.valueOf(value.getIntValue()));
                                int pos = editText.getText().length();
                                editText.setSelection(pos);
                            }
                            // The keyboard type comes from the label, so the soft keyboard matches
                            // the field.
                            editText.setInputType(label.keyboardInputType());
                            editText.setOnEditorActionListener(FieldHolder.this);
                            editText.addTextChangedListener(FieldHolder.this);
                            editText.requestFocus();
                            KeyboardUtils.showKeyboard(context);
                            break;
                        case 8: // decimal
                            valueText.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);
                            editText.getText().clear();
                            if (value != null) {
                                // Pre-fills with the same no-grouping, no-trailing-zero format
                                // that bind uses for display.
                                DecimalFormat df = new DecimalFormat("0");
                                df.setMaximumFractionDigits(340); //340 = DecimalFormat.DOUBLE_FRACTION_DIGITS
                                editText.setText(df.format(value.getDoubleValue()));
                                int pos = editText.getText().length();
                                editText.setSelection(pos);
                            }
                            editText.setInputType(label.keyboardInputType());
                            editText.setOnEditorActionListener(FieldHolder.this);
                            editText.addTextChangedListener(FieldHolder.this);
                            editText.requestFocus();
                            KeyboardUtils.showKeyboard(context);
                            break;
                        case 11: // cost code
                            presenter.openCostCodePicker(value, getLayoutPosition());
                            break;
                        case 13: // note
                            presenter.setScreenTitle(title);
                            presenter.showSigneeList(getLayoutPosition());
                            break;
                        case 14: // signature
                            presenter.openSignaturePad(label, value, getLayoutPosition());
                            break;
                        case 15: // list
                            String listMode = presenter.getListMode(label);
                            // The list editor opens only for display type 1 with dynamic list
                            // enabled set to 2 or a list mode present. Button lists (display type
                            // 2) are chosen through their buttons in bind instead.
                            if (label.getListDisplayType() == 1 && (label.getDynamicListEnabled() == 2 || listMode != null)) {
                                presenter.openListEditor(label, value, getLayoutPosition(), listMode);
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Validates live while the user types. Strings are checked by length; integers and
         * decimals are first passed through StringTruncator (10 characters with 0 decimals, or 8
         * with 2 decimals) and then parsed. When truncation changes the text, the field is
         * rewritten, which fires this watcher again with the shorter text. A failed parse leaves v
         * at -1, which shows amber.
         */
        @Override
        public void onTextChanged(CharSequence textView, int start, int before, int count) {
            Map<String, Object> map = items.get(getLayoutPosition());
            FormField label = (FormField) map.get("label");
            String input = textView.toString();
            if (label != null) {
                int type = FieldTypes.typeIdFromName(label.getType());
                double v = -1;
                switch (type) {
                    case 6: // string
                        // An empty string passes -1, so a cleared field shows amber rather than a
                        // length of 0.
                        updateExpectedValue(label, !input.equals("") ? input.length() : v, label.getFieldMin(), label.getFieldMax());
                        break;
                    case 7: // integer
                        if (!input.equals("")) {
                            try {
                                int toFit = 10;
                                int decimalPlaces = 0;
                                if (input.isEmpty()) {
                                    break;
                                }
                                String tempText = StringTruncator.truncateText(input, toFit, decimalPlaces);
                                if (!tempText.equals(input)) {
                                    editText.setText(tempText);
                                    int pos = editText.getText().length();
                                    editText.setSelection(pos);
                                    input = tempText;
                                }
                                v = Integer.parseInt(input);
                            } catch (NumberFormatException e) {
                                CrashReporter.logDetail(TAG, "hub adapter add fieldTypeInt : " + e);
                            }
                        }
                        updateExpectedValue(label, v, label.getFieldMin(), label.getFieldMax());
                        break;
                    case 8: // decimal
                        if (!input.equals("")) {
                            try {
                                int toFit = 8;
                                int decimalPlaces = 2;
                                if (input.isEmpty()) {
                                    break;
                                }
                                String tempText = StringTruncator.truncateText(input, toFit, decimalPlaces);
                                if (!tempText.equals(input)) {
                                    editText.setText(tempText);
                                    int pos = editText.getText().length();
                                    editText.setSelection(pos);
                                    input = tempText;
                                }
                                v = Double.parseDouble(input);
                            } catch (NumberFormatException e) {
                                CrashReporter.logDetail(TAG, "hub adapter update fieldTypeDecimal : " + e);
                            }
                        }
                        updateExpectedValue(label, v, label.getFieldMin(), label.getFieldMax());
                        break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Form state switch: checked means the session state is anything other than "open". Toggling
     * sets the state to "closed" or "open" through the presenter. The switch is set only in this
     * constructor, because onBindViewHolder has no branch for this view type.
     */
    private class StateHolder extends RecyclerView.ViewHolder {

        private StateHolder(@NonNull View itemView) {
            super(itemView);
            Switch formSwitch = itemView.findViewById(R.id.listview_cell_rf_form_state_switch);
            // The session state must be non-null here, since equals is called on it.
            if (session.getState().equals("open")) {
                formSwitch.setChecked(false);
            } else {
                formSwitch.setChecked(true);
            }

            formSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        presenter.setState("closed");
                    } else {
                        presenter.setState("open");
                    }
                }
            });
        }
    }

    /**
     * Shows whether a plan pinpoint is set for the form and, when allowed, opens the pinpoint
     * editor.
     */
    private class PinpointHolder extends RecyclerView.ViewHolder {

        private final TextView labelText;
        private final TextView valueText;
        private final ImageView pinpointImage;
        private final ConstraintLayout pinpointSection;

        private PinpointHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            valueText = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            pinpointImage = itemView.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            ImageView chevron = itemView.findViewById(R.id.listview_cell_rf_location_chevron);
            pinpointSection = itemView.findViewById(R.id.pinpoint_section_layout);
            // The chevron is hidden for this row on every binding.
            chevron.setVisibility(View.INVISIBLE);
        }

        private void bind(final WelsaZaField v) {
            labelText.setText(R.string.plan_location_details);
            // A missing value, or a zero X or Y coordinate, counts as no pinpoint. With no value
            // while the session is dirty or not yet uploaded, the row prompts and opens an empty
            // editor. In the other unset cases it only states that no pinpoint was set and
            // attaches no listener. A set pinpoint opens the editor with that value.
            if (v == null || v.getPlanX() == 0 || v.getPlanY() == 0) {
                if (v == null && (session.isDirty() || !session.isHasBeenUploaded())) {
                    valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                    valueText.setText(R.string.plan_pinpoint);
                    pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);
                    pinpointSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.openPinpointEditor(null, getLayoutPosition());
                        }
                    });
                    labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                } else {
                    valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                    valueText.setText(R.string.a_plan_pinpoint_was_not_set);
                    pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);
                    labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                }
            } else {
                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                valueText.setText(R.string.plan_pinpoint_set);
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                pinpointSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.openPinpointEditor(v, getLayoutPosition());
                    }
                });
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            }
            pinpointSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows whether GPS coordinates are being captured or were stored, and opens the location view
     * when one exists.
     */
    private class LocationHolder extends RecyclerView.ViewHolder {

        private final TextView primaryText;
        private final TextView secondaryText;
        private final ImageView mapImage;
        private final ImageView chevron;
        private final RelativeLayout gpsSection;

        private LocationHolder(@NonNull View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.listview_cell_rf_location_text1);
            secondaryText = itemView.findViewById(R.id.listview_cell_rf_location_text2);
            mapImage = itemView.findViewById(R.id.listview_cell_rf_location_map_image);
            chevron = itemView.findViewById(R.id.listview_cell_rf_location_chevron);
            gpsSection = itemView.findViewById(R.id.gps_section_layout);
        }

        private void bind() {
            secondaryText.setVisibility(View.VISIBLE);
            // Takes a fresh fix on every bind, so the text and the hasLocation check below use the
            // same reading.
            locations = new Location[] {presenter.getGpsLocation()};
            Location location = locations[0];
            boolean hasLocation = presenter.hasLocation();
            chevron.setVisibility(View.VISIBLE);
            // When not capturing, the stored location decides the message. When capturing, the
            // gpsEnabled flag from construction decides between "captured", "waiting for a fix"
            // and "disabled by user"; the chevron is hidden when there is nothing to open.
            if (!presenter.isGpsCapturing()) {
                if (hasLocation) {
                    primaryText.setText(R.string.gps_coordinates_captured);
                    secondaryText.setText(R.string.your_position_has_been_stored_with_this_form);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                } else {
                    primaryText.setText(R.string.gps_coordinates_not_captured);
                    secondaryText.setText("");
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));
                    chevron.setVisibility(View.INVISIBLE);
                }
            } else {
                if (gpsEnabled) {
                    if (location != null) {
                        primaryText.setText(R.string.gps_coordinates_captured);
                        secondaryText.setText(R.string.your_position_will_be_stored_with_this_form);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    } else {
                        primaryText.setText(R.string.waiting_for_gps_coordinates);
                        // While waiting for a fix there is no secondary line, so it is removed
                        // from the layout.
                        secondaryText.setVisibility(View.GONE);
                        mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_colour));
                    }
                } else {
                    primaryText.setText(R.string.not_capturing_gps_coordinates);
                    secondaryText.setText(R.string.disabled_by_user);
                    mapImage.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ic_cell_map_grey));
                    chevron.setVisibility(View.INVISIBLE);
                }
            }
            // The section is made tappable only when a fix is present with GPS enabled, or the
            // presenter already holds a location.
            if (hasLocation()) {
                gpsSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onLocationClicked();
                    }
                });
            }
        }

        /**
         * Reads locations[0], so it depends on bind having filled the array first.
         */
        private boolean hasLocation() {
            return ((gpsEnabled && locations[0] != null) || presenter.hasLocation());
        }

    }

    /**
     * Row with a switch for the BravoTec flag and a "charge to" cost code line that is shown only
     * while the flag is on.
     */
    private class BravoTecHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private final Switch contraSwitch;
        private final TextView labelText;
        private final TextView subLabelText;
        private final TextView subValueText;

        private BravoTecHolder(@NonNull View itemView) {
            super(itemView);
            contraSwitch = itemView.findViewById(R.id.listview_cell_rf_contra_charge_switch);
            labelText = itemView.findViewById(R.id.listview_cell_rf_contra_charge_label_text);
            subLabelText = itemView.findViewById(R.id.listview_cell_rf_contra_charge_subcode_label_text);
            subValueText = itemView.findViewById(R.id.listview_cell_rf_contra_charge_subcode_text);
            ConstraintLayout subCodeLayout = itemView.findViewById(R.id.listview_cell_rf_contra_charge_to_layout);
            // Tapping the charge-to line hands control to the presenter, which picks the cost
            // code.
            subCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBravoTecClicked();
                }
            });

        }

        private void bind() {
            // The listener is removed while the stored state is restored, so binding does not call
            // setBravoTec.
            contraSwitch.setOnCheckedChangeListener(null);
            if (presenter.isBravoTec()) {
                contraSwitch.setChecked(true);
                labelText.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
                subLabelText.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
                subLabelText.setVisibility(View.VISIBLE);
                subValueText.setVisibility(View.VISIBLE);
            } else {
                contraSwitch.setChecked(false);
                subLabelText.setVisibility(View.GONE);
                subValueText.setVisibility(View.GONE);
            }
            contraSwitch.setOnCheckedChangeListener(this);
            // A selected cost code is shown as "subcontractor code (description)" on grey. Without
            // one, the text is cleared and a hint is shown on blue.
            if (presenter.getSelectedCostCode() != null) {
                CostCode cx = presenter.getSelectedCostCode();
                String level1 = cx.getSubcontractorCode();
                String level2 = cx.getSubcontractorDesc();
                subValueText.setText(level1 + " (" + level2 + ")");
                subLabelText.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
            } else {
                subValueText.setText("");
                subValueText.setHint(context.getString(R.string.charge_to_if_know));
                subLabelText.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_blue));
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the flag, then posts the rebind so it runs after this callback returns. The
            // runnable also sets the sub-line visibility directly from the switch's current state.
            presenter.setBravoTec(isChecked);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    FormItemAdapter.this.notifyItemChanged(getLayoutPosition());
                    labelText.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
                    subLabelText.setVisibility(contraSwitch.isChecked() ? View.VISIBLE : View.GONE);
                    subValueText.setVisibility(contraSwitch.isChecked() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Reads the session, the GPS flag and the list options from the presenter once, so later
     * changes to these in the presenter are not seen. updateSectionStates runs only after items
     * and checklist are assigned, because it iterates the rows and reads the force-completion
     * flag. Nothing is bound before this call finishes.
     */
    public FormItemAdapter(Context context, SnagActionListener presenter, ListListener formActions, List<Map<String, Object>> items, ProjectForm forceCompletionOrder, RecyclerView recyclerView) {
        this.context = context;
        this.presenter = presenter;
        this.formActions = formActions;
        this.items = items;
        this.checklist = forceCompletionOrder;
        this.session = presenter.getWelsaZa();
        this.gpsEnabled = presenter.shouldCaptureLocation();
        this.expansionLog = new ArrayList<>();
        this.optionsByList = presenter.getOptionsByList();
        updateSectionStates();
        this.imageHelper = new SignatureBackground(context);
        this.recyclerView = recyclerView;
    }

    /**
     * Recomputes sectionEnabled for every "section" row with a label, in list order. Without
     * forced completion order, every such row is enabled. With it, rows are enabled up to and
     * including the first unanswered one. For example, answered A, unanswered B, then C gives A
     * and B enabled and C disabled.
     */
    private void updateSectionStates() {
        if (sectionEnabled == null) {
            sectionEnabled = new HashMap<>();
        }
        boolean previousReplied = true;
        for (Map<String, Object> map : items) {
            String type = (String) map.get("type");
            if (!"section".equals(type)) {
                continue;
            }
            FormField label = (FormField) map.get("label");
            WelsaZaField value = (WelsaZaField) map.get("value");
            Object objectValue = map.get("objectValue");
            if (label != null) {
                int fieldType = label.getTypeOfFieldAsType();
                boolean enabled = false;
                // Field types 20, 19, 10 and 13 are always enabled and leave previousReplied
                // unchanged, so they neither block nor unlock the rows that follow.
                if (fieldType == 20 ||
                        fieldType == 19 ||
                        fieldType == 10 ||
                        fieldType == 13 ||
                        !checklist.isForceCompletionOrder()
                ) {
                    enabled = true;
                } else if (previousReplied) {
                    enabled = true;
                    // A row counts as answered if it has either a value or an objectValue. The
                    // first unanswered row stays enabled but locks everything after it.
                    previousReplied = (value != null || objectValue != null);
                }
                sectionEnabled.put(label.getHubFieldId(), enabled);
            }
        }
    }

    /**
     * Because one answer can change the enabled state of every later row, this rebinds from
     * position to the end. For example, with 10 rows and position 3, rows 3 to 9 (7 rows) are
     * rebound.
     */
    private void refreshFrom(int position) {
        updateSectionStates();
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * Recomputes the enabled states and rebinds every row, for changes that are not tied to one
     * position.
     */
    public void refreshAll() {
        updateSectionStates();
        notifyDataSetChanged();
    }

    /**
     * Entry point for editors and the presenter to store a row's new value, or null to clear it,
     * then refresh from that row down. It writes into the shared map, so the caller's list changes
     * as well.
     */
    public void setValueAt(WelsaZaField v, int position) {
        items.get(position).put("value", v);
        refreshFrom(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Maps the row's "type" string to a view type: header 0, section 1, pinpointLocation 2,
     * gpsLocation 3, bravoTec 5. Anything else, including a missing type, becomes 4, which
     * onCreateViewHolder inflates as the form state switch. These numbers must stay in step with
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        Map<String, Object> item = items.get(position);
        Object itemType = item.get("type");

        if ("header".equals(itemType)) {
            return 0;
        } else if ("section".equals(itemType)) {
            return 1;
        } else if ("gpsLocation".equals(itemType)) {
            return 3;
        } else if ("pinpointLocation".equals(itemType)) {
            return 2;
        } else if ("bravoTec".equals(itemType)) {
            return 5;
        }
        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            LabelHolder labelViewHolder = (LabelHolder) holder;
            Map<String, Object> map = items.get(position);
            // For header rows, "label" and "value" are Strings, not FormField or
            // WelsaZaField. A null value picks the dark grey background.
            String title = (String) map.get("label");
            String value = (String) map.get("value");
            labelViewHolder.bind(title, value);
        } else if (holder.getItemViewType() == 1) {
            // Section rows pass label, value and objectValue together; bind uses objectValue only
            // for the form location row.
            FieldHolder fieldViewHolder = (FieldHolder) holder;
            final Map<String, Object> map = items.get(position);
            final FormField label = (FormField) map.get("label");
            final WelsaZaField value = (WelsaZaField) map.get("value");
            final Object objectValue = map.get("objectValue");
            final int p = position;
            fieldViewHolder.bind(label, value, objectValue, p);
        } else if (holder.getItemViewType() == 2) {
            PinpointHolder pinpointHolder = (PinpointHolder) holder;
            Map<String, Object> item = items.get(position);
            WelsaZaField value = (WelsaZaField) item.get("value");
            pinpointHolder.bind(value);
        } else if (holder.getItemViewType() == 3) {
            LocationHolder locationHolder = (LocationHolder) holder;
            // The location row takes nothing from its map; its content comes entirely from the
            // presenter.
            locationHolder.bind();
        } else if (holder.getItemViewType() == 5) {
            BravoTecHolder bravoTecHolder = (BravoTecHolder) holder;
            bravoTecHolder.bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, parent, false);
            return new LabelHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_edit_registry_form_info_page, parent, false);
            return new FieldHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint, parent, false);
            return new PinpointHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_location, parent, false);
            return new LocationHolder(itemView);
        } else if (viewType == 5) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_contra_charge, parent, false);
            return new BravoTecHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_state, parent, false);
            return new StateHolder(itemView);
        }
    }

}
