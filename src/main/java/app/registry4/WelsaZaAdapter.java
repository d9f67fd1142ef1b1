/*
 * Drives a RecyclerView that shows a form's fields from a list of row maps. Each row's "type"
 * entry picks one of three layouts: a coloured header label, a field section or a plan pinpoint
 * cell. A field section formats its stored value according to the field type, falls back to the
 * field's hint text, and shows attachment controls that pass image requests to the RecordView
 * listener. Which section is flipped to its back card is tracked in selectedIndex and in a growing
 * log that every bind replays, so the choice survives rebinding. The ExportListener host supplies
 * the form, the attachments and a busy flag that the tap handlers check before acting.
 */
package app.registry4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attachments.ChecklistAttachmentsAdapter;
import app.dialogs.DialogHelper;
import app.listeners.ExportListener;
import app.listeners.RecordView;
import app.model.Attachment;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.registry2.ConfigField;
import app.util.FieldTypes;
import app.util.SignatureBackground;
import model2.CostCode;
import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * This adapter is to be used with a RecyclerView for WelsaZa field data.
 * It uses three kinds of views: header labels, field details and a plan
 * pinpoint.  The field detail cell has a camera icon to account for the
 * fact that fields can have images (attachments).
 */
@SuppressWarnings("Convert2Diamond")
public class WelsaZaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row is a map read by key: "type" picks the view type, "label" holds a header string or
     * a ConfigField, "value" holds a string or a WelsaZaField, and "objectValue" holds the
     * typed value for section rows.
     */
    private final List<Map<String, Object>> items;
    /**
     * Used for colours, strings, toasts, layout inflation and the attachment adapters.
     */
    private final Context context;
    /**
     * Supplies the current form, its attachments and assigned checklist items, the busy flag and
     * the pinpoint screen.
     */
    private final ExportListener host;
    /**
     * Receives the camera, gallery, sketch and plan mark-up requests, and is passed to each
     * attachment adapter.
     */
    private final RecordView listener;
    /**
     * Built once in the constructor and used by every signature row to lay a signature over its
     * background.
     */
    private final SignatureBackground imageHelper;
    /**
     * Position of the row currently showing its back card; -1 means none. All holders share it, so
     * opening one row closes the previously open row once both are redrawn.
     */
    private int selectedIndex = -1;

    /**
     * Log of expand and collapse events, each a single-entry map from position to the
     * selectedIndex chosen then. It only grows, and bind replays it in order so the last entry
     * wins.
     */
    private final List<Map<Integer, Object>> selections;

    /**
     * Holder for a field section row. It is also the listener for its own image source dialog, so
     * the chosen option is applied to the field at the holder's current adapter position.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder implements DialogInterface.OnClickListener {

        /**
         * Stops a second image source dialog from opening while one is on screen; the dialog's
         * dismiss listener clears it.
         */
        private boolean dialogShowing;
        private final TextView labelText;
        private final TextView valueText;
        private final TextView subValueText;
        private final ImageButton cameraButton;
        private final ImageButton filesButton;
        private final ImageView signatureImage;
        private final RecyclerView photoRecycler;
        private final CardView cardBack;
        private final TextView backLabel;
        private final Button returnButton;
        private final ConstraintLayout sectionLayout;
        private final LinearLayout addPhotoLayout;

        /**
         * Fills a section row from the field definition (field), the stored value (rff, null when
         * nothing is saved) and the typed value object. index is the row's position and decides
         * whether the back card shows. A recycled holder still shows an earlier row, so the label,
         * value, sub value and signature are reset before anything is set.
         */
        private void bind(ConfigField field, WelsaZaField rff, Object object, int index) {

            // Cleared first so that a field without a title does not keep the title of the row
            // this holder showed before.
            labelText.setText("");
            if (field != null && field.getTitle() != null) {
                labelText.setText(field.getTitle());
                backLabel.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
                backLabel.setText(field.getTitle());
            }

            valueText.setText("");    // Init Field value 'slot' in layout to empty.
            subValueText.setVisibility(View.GONE); // currently only used for cost codes
            signatureImage.setVisibility(View.GONE);     // currently only used for signatures

            // When there is no field definition, this stays -1 and fieldHasValue stays false, so
            // the row shows no value and gets the unset styling.
            int fieldTypeId = -1;
            boolean fieldHasValue = false;
            if ( field != null ) {
                //--- Get the Field's type Id
                fieldTypeId = FieldTypes.typeIdFromName(field.getType());
                /*
                 * The value from the WelsaZaField needs to be converted to a string for display
                 * The WelsaZaField value can be converted to the correct type or class as indicated by
                 * the ConfigField.type property
                 */
                switch (fieldTypeId) {
                    // The date, time and date/time cases differ only in their DateFormat pattern.
                    // The row counts as set whenever a stored value exists; otherwise the hint is
                    // shown in grey.
                    case 1: // Date
                        fieldHasValue = rff != null;
                        if (fieldHasValue) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(DateFormat.format("dd/MM/yyyy", rff.getFieldDate().getTime()));
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 2: // Time
                        fieldHasValue = rff != null;
                        if (rff != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(DateFormat.format("HH:mm", rff.getFieldDate().getTime()));
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 3: // Date/time
                        fieldHasValue = rff != null;
                        if (rff != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(DateFormat.format("dd/MM/yyyy, HH:mm", rff.getFieldDate().getTime()));
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 6: // String
                    // Type ids 6 and 12 share this text display. A stored value whose string is
                    // null falls back to the hint.
                    case 12:
                        if (rff != null && rff.getFieldString() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(rff.getFieldString());
                            fieldHasValue = true;
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 7: // Integer
                        if ( rff != null ) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(String.valueOf(rff.getFieldInt()));
                            fieldHasValue = true;
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 8: // Double
                        if ( rff != null ) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // Uses String.valueOf, so 2.5 reads "2.5" and a whole 3.0 reads "3.0".
                            valueText.setText(String.valueOf(rff.getFieldDouble()));
                            fieldHasValue = true;
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 11: // Cost Code
                        //--- Display the official code, the subcontractor code and the description
                        if (rff != null) {
                            // The typed value object is cast to CostCode. If a stored value exists
                            // but the object is null, the row shows neither a value nor the hint.
                            CostCode cc = (CostCode) object;
                            if ( cc != null ) {
                                String occ = cc.getOfficialCode();
                                String sc = cc.getSubcontractorCode();
                                fieldHasValue = true;
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                subValueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                // Shows the official code with the subcontractor code in brackets,
                                // so codes A1 and S7 give "A1 (S7)"; the official description goes
                                // on the second line.
                                valueText.setText(occ + " (" + sc + ")");
                                subValueText.setText(cc.getOfficialDescription());
                                subValueText.setVisibility(View.VISIBLE);
                            }
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 13: // Signee
                        if (rff != null) {
                            // The row counts as set only when both the signee object and its name
                            // are present; otherwise it stays blank, without the hint.
                            WelsaZaSignee rfs = (WelsaZaSignee) object;
                            if ( rfs != null && rfs.getSignee() != null ) {
                                fieldHasValue = true;
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(rfs.getSignee());
                            }
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 14: // Signature
                        if (rff != null) {
                            // The signature file is found from the form's project, registry type
                            // and form ids.
                            WelsaZa rf = host.getWelsaZa();
                            File signatureFile = rff.getSignatureFile(context,
                                    rf.getProjectId(), rf.getRegistryTypeId(), rf.getFormId());
                            if (signatureFile.exists()) {
                                String bg = field.findConfigValue(context, "background");
                                // Decodes the saved signature and lays it over the background
                                // named by the field's "background" config value. The row counts
                                // as set only if both steps produce a bitmap.
                                Bitmap signature = BitmapFactory.decodeFile(signatureFile.getAbsolutePath());
                                Bitmap actualSizeSig = signature == null ? null
                                        : imageHelper.overlaySignature(imageHelper.getBackground(bg), signature);
                                if (signature != null) {
                                    // The decoded bitmap is recycled after the overlay is built;
                                    // only the bitmap returned by the overlay is put on screen.
                                    signature.recycle();
                                }
                                if ( actualSizeSig != null ) {
                                    fieldHasValue = true;
                                    signatureImage.setVisibility(View.VISIBLE);
                                    signatureImage.setImageBitmap(actualSizeSig);
                                }
                            }
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 15: // List selection
                        // This local list lives only inside the switch, so the later uses of
                        // selections refer to the expand/collapse log field.
                        List<FieldListItem> selections = (List<FieldListItem>) object;
                        if (rff != null && selections != null && selections.size() > 0) {
                            fieldHasValue = true;
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            //--- Reuse the FieldListItem objects because they have the text string
                            //    ...just what we need to display as the value text here.
                            //    The 'objectValue' field is a collection of these which we traverse
                            //    to create a comma separated string.
                            StringBuilder display = new StringBuilder();
                            // Puts ", " only between items, so "A", "B", "C" give "A, B, C" and a
                            // single item has no comma.
                            for (int i = 0; i < selections.size(); i++) {
                                display.append(selections.get(i).getItemText());
                                if ( (i+1) < selections.size() ) {
                                    display.append(", ");
                                }
                            }
                            valueText.setText(display.toString());
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 18: // Option
                        if (rff != null) {
                            fieldHasValue = true;
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // A stored option is shown as the localised yes or no string.
                            if ( rff.isFieldBool() ) {
                                valueText.setText(context.getResources().getString(R.string.yes));
                            } else {
                                valueText.setText(context.getResources().getString(R.string.no));
                            }
                        } else if (field.getHintText() != null) {
                            //--- Show the ConfigField's hint text if it exists
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                }
            }
            /*
             * Restore this field's expanded state from the recorded selections.
             */
            if(selections.size() > 0 ) {
                // Replays the whole log in order, so selectedIndex ends at the last recorded
                // choice, whichever row made it. An empty log leaves selectedIndex unchanged. Each
                // bind costs more as more taps are logged.
                for (int i = 0; i < selections.size(); i++) {
                    Map<Integer, Object> selection = selections.get(i);
                    for (Object obj : selection.values()) {
                        selectedIndex = (Integer) obj;
                    }
                }
            }
            // Only the row at selectedIndex shows its back card with the field title; every other
            // row shows its front section.
            final boolean isActive = (index == selectedIndex);
            if(isActive) {
                sectionLayout.setVisibility(View.GONE);
                cardBack.setVisibility(View.VISIBLE);
                cardBack.setActivated(true);
            } else {
                sectionLayout.setVisibility(View.VISIBLE);
                cardBack.setVisibility(View.GONE);
                cardBack.setActivated(false);
            }

            // Flips this row's back card. Example: with row 3 open, a tap on row 5 sets
            // selectedIndex to 5, logs {5=5} and redraws rows 5 and 3, so row 3 closes. If row 5
            // was open when it was bound, the tap logs {5=-1} instead.
            filesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( !host.isBusy() ) {
                        // Kept so the previously open row can be redrawn closed; this is skipped
                        // when no row was open or when it was this row.
                        int previous = selectedIndex;
                        selectedIndex = isActive ? -1 : index;
                        selections.add(toSelectionMap(index,selectedIndex));
                        notifyItemChanged(index);
                        if (previous != -1 && previous != index) {
                            notifyItemChanged(previous);
                        }
                    }
                }
            });

            // Flips selectedIndex against the open state captured at bind time and logs the
            // choice; only this row is redrawn.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( !host.isBusy() ) {
                        sectionLayout.setVisibility(isActive ? View.GONE: View.VISIBLE);
                        sectionLayout.setVisibility(isActive ? View.VISIBLE: View.GONE);
                        sectionLayout.setActivated(isActive);
                        selectedIndex = isActive ? -1 : index;
                        selections.add(toSelectionMap(index,selectedIndex));
                        notifyItemChanged(index);
                    }
                }
            });

            /*
             * Photos/images (aka attachments)...
             */
            List<Attachment> photos = new ArrayList<Attachment>();
            // Attachments are reached through the field's assigned checklist item. Without a
            // stored value there is no item to look up, so the list stays empty.
            if ( rff != null ) {
                /*
                 * The attachments are reached through the field's assigned checklist item.
                 */
                photos = host.getAttachments(host.getAssignedChecklistItem(rff));
            }

            // The files icon shows its active image when at least one attachment exists.
            if(photos.size() > 0) {
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files_active);
            } else {
                filesButton.setImageResource(R.drawable.ic_action_checklist_all_files);
            }
            // A new attachment adapter is set on every bind, so the inner list always matches this
            // row's attachments.
            ChecklistAttachmentsAdapter adapter = new ChecklistAttachmentsAdapter(context, photos, listener);
            photoRecycler.setAdapter(adapter);
            // Set rows get a grey background and the image controls. Unset rows get a light blue
            // background, with the camera and files buttons hidden.
            if (fieldHasValue) {
                /*
                 * Only allow for the adding or replacing of an image if the form is open, is not
                 * currently being worked on (loading, saving etc.) and this field supports images.
                 */
                String formState = host.getWelsaZa().getState();
                // Images can be added only while the form state is exactly "open"; any other state
                // hides the camera button and the add photo area.
                if( (formState.equals("open")) ) {
                    cameraButton.setVisibility(View.VISIBLE);

                    cameraButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( !host.isBusy() ) {
                                showImageSourceDialog();
                            } else {
                                Toast.makeText(context, "Cannot add image.  Operation in progress",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // The add photo area opens the same image source dialog as the camera button,
                    // with the same busy check.
                    addPhotoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( !host.isBusy() ) {
                                showImageSourceDialog();
                            } else {
                                Toast.makeText(context, "Cannot add image.  Operation in progress",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    cameraButton.setVisibility(View.GONE);
                    addPhotoLayout.setVisibility(View.GONE);
                }

                // Cost code (11) and signee (13) fields have no images
                if(fieldTypeId == 11 || fieldTypeId == 13) {
                    // Because this check runs after the form-state branch, type ids 11 and 13
                    // never show the camera or files buttons, even on an open form.
                    cameraButton.setVisibility(View.GONE);
                    filesButton.setVisibility(View.GONE);
                } else {

                    filesButton.setVisibility(View.VISIBLE);
                }

                sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
                labelText.setBackgroundColor(context.getResources().getColor((R.color.checklist_light_grey)));
            } else {
                cameraButton.setVisibility(View.GONE);
                filesButton.setVisibility(View.GONE);
                sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }
        }

        /**
         * Builds one log entry: the tapped position mapped to the selectedIndex chosen then, such
         * as {5=-1} after closing row 5.
         */
        private HashMap<Integer, Object> toSelectionMap(Integer index, Object obj) {
            HashMap<Integer, Object> selection = new HashMap<Integer, Object>();
            selection.put(index, obj);
            return selection;
        }

        /**
         * Offers four image sources; their array positions 0 to 3 are the which values handled in
         * onClick. A new dialog is built on every call but shown only when none is already
         * showing.
         */
        private void showImageSourceDialog() {
            String[] options = new String[4];
            options[0] = "Camera";
            options[1] = "Gallery";
            options[2] = "Sketch";
            options[3] = "Mark up plan";
            @SuppressWarnings("Convert2Lambda") Dialog dialog = DialogHelper.createListDialog(context,
                    "Select Image Source", options,this);
            if (!dialogShowing) {
                dialogShowing = true;
                dialog.show();
            }
            // Clearing the flag on dismiss lets the next tap open the dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
        }

        /**
         * Finds this holder's row map at its current adapter position and passes its "value" field
         * to the RecordView call that matches the chosen option; the camera call gets null as its
         * first argument.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, Object> map = items.get(getAdapterPosition());
            WelsaZaField welsaZaField = (WelsaZaField) map.get("value");
            if (which == 0) { // Camera
                //--- Add a new item from the camera to the designated field
                listener.takePhoto(null, welsaZaField);
            } else if (which == 1) { // Gallery
                //--- Add a new item from the image library to the designated field
                listener.pickFromGallery(welsaZaField);
            } else if (which == 2) { // Sketch
                //--- Add a new item from the sketch pad to the designated field
                listener.openSketch(welsaZaField);
            } else if (which == 3) { // Mark up plan
                //--- Add a new item by marking up a plan to the designated field
                listener.markUpPlan(welsaZaField);
            }
        }

        /**
         * Looks up the row's views once. The attachment list's divider and vertical layout manager
         * are set here rather than in bind, so a reused holder does not gain another divider on
         * each bind.
         */
        private InfoViewHolder(View view) {
            super(view);
            labelText = view.findViewById(R.id.form_detail_label_text);
            valueText = view.findViewById(R.id.form_detail_value_text);
            subValueText = view.findViewById(R.id.subValueText);
            cameraButton = view.findViewById(R.id.cameraButton);
            filesButton = view.findViewById(R.id.filesButton);
            signatureImage = view.findViewById(R.id.rf_signature_image_view);
            cardBack = view.findViewById(R.id.rf_card_back);
            backLabel = view.findViewById(R.id.rf_back_label_text);
            returnButton = view.findViewById(R.id.rf_return_button);
            sectionLayout = view.findViewById(R.id.form_info_page_section_layout);
            addPhotoLayout = view.findViewById(R.id.add_photo_layout);
            photoRecycler = view.findViewById(R.id.photo_recycler_view);
            photoRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            photoRecycler.setLayoutManager(layoutManager);
        }
    }

    /**
     * Holder for header rows: the header text on a band whose colour depends on whether the row
     * carries a value.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelText;
        private final ConstraintLayout layout;

        private void bind(String label, String content) {
            labelText.setText(label);
            // A header whose "value" is null gets dark grey; any non-null value, even an empty
            // string, gets blue.
            if ( content == null ) {
                int color = ColorUtils.getColor(context, R.color.checklist_dark_grey);
                layout.setBackgroundColor(color);
            } else {
                int color = ColorUtils.getColor(context, R.color.checklist_blue);
                layout.setBackgroundColor(color);
            }
        }

        private LabelViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.checklist_label_layout);
            labelText = view.findViewById(R.id.checklist_label_text);
            // The text colour is set once here, since bind never changes it.
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
        }
    }

    /**
     * Holder for the plan pinpoint row, which says whether a pinpoint is set and opens it when
     * tapped.
     */
    private class PinpointViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelText;
        private final TextView valueText;
        private final ImageView pinpointIcon;
        private final ConstraintLayout sectionLayout;

        private void bind(WelsaZaField welsaZaField) {

            labelText.setText(R.string.plan_location_details);

            // A zero on either axis counts as unset, so X 0.0 with Y 0.4 shows "not set" with the
            // tap prompt icon.
            if ( welsaZaField == null || welsaZaField.getFieldPlanX() == 0.0
                    || welsaZaField.getFieldPlanY() == 0.0) {
                pinpointIcon.setImageResource(R.drawable.tap_to_action_pinpoint);
                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                valueText.setText(R.string.a_plan_pinpoint_was_not_set);
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            } else {
                pinpointIcon.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                valueText.setText(R.string.plan_pinpoint_set);
                // Only a set pinpoint gets a click handler, which opens the host's pinpoint screen
                // unless the host is busy.
                sectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!host.isBusy()) {
                            host.showPinpoint();
                        }
                    }
                });
                labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            }
        }

        private PinpointViewHolder(View view) {
            super(view);
            labelText = view.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            valueText = view.findViewById(R.id.listview_cell_rf_location_text1);
            pinpointIcon = view.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            ImageView chevron = view.findViewById(R.id.listview_cell_rf_location_chevron);
            sectionLayout = view.findViewById(R.id.pinpoint_section_layout);
            // The chevron keeps its space in the layout but is never shown.
            chevron.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the given items list itself rather than a copy; the selection log starts empty.
     */
    public WelsaZaAdapter(Context context, ExportListener host, RecordView listener, List<Map<String, Object>> items) {
        super();
        this.context = context;
        this.host = host;
        this.listener = listener;
        this.items = items;
        this.selections = new ArrayList<Map<Integer,Object>>();
        imageHelper = new SignatureBackground(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps a row's "type" to a view type: "header" gives 0, "section" gives 1, and anything else,
     * including a missing type, gives 2, the pinpoint row. The result of the super call is not
     * used.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        /*
         * The types are LABEL, SECTION and PINPOINT
         */
        final Map<String, Object> item = items.get(position);
        if ("header".equals(item.get("type"))) {
            return 0;
        } else if ("section".equals(item.get("type"))) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Casts each holder by its view type and reads the row map: "label" and "value" as strings for
     * headers, "value" as a WelsaZaField for pinpoints, and "label", "value" and "objectValue"
     * plus the position for sections.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if( viewHolder.getItemViewType() == 0 ) {
            LabelViewHolder vh = (LabelViewHolder) viewHolder;
            Map<String, Object> item = items.get(position);
            vh.bind((String) item.get("label"), (String) item.get("value"));
        } else if ( viewHolder.getItemViewType() == 2 ) {
            PinpointViewHolder vh = (PinpointViewHolder) viewHolder;
            vh.bind((WelsaZaField) items.get(position).get("value"));
        } else if ( viewHolder.getItemViewType() == 1 ) {
            InfoViewHolder vh = (InfoViewHolder) viewHolder;
            Map<String, Object> item = items.get(position);
            vh.bind((ConfigField) item.get("label"), (WelsaZaField) item.get("value"),
                    item.get("objectValue"), position);
        }
    }

    /**
     * Inflates the layout that matches getItemViewType; any type other than 0 or 2 gets the
     * section layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label,parent,false);
            viewHolder = new LabelViewHolder(view);
        } else if ( viewType == 2 ) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint,parent,false);
            viewHolder = new PinpointViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_registry_form_info_page,parent,false);
            viewHolder = new InfoViewHolder(view);
        }

        return viewHolder;
    }
}
