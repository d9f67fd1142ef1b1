/*
 * Shows a form's registry entries in a RecyclerView as four kinds of rows, where each item is a
 * string-keyed map and its "type" entry picks a header, section, pinpoint or cost-code row.
 * getItemViewType maps that type to codes 0 to 3, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder casts the map's "label", "value" and "objectValue" entries into
 * that holder's bind method. Section rows render a field value according to the field's type,
 * switch between a front panel and a back card that lists attachments, and open an image-source
 * dialog whose choice goes to the ListListener. selectedPosition and a list of recorded taps,
 * shared by every holder of the adapter, track which section row shows its back card. The
 * ReportListener supplies the registry, the attachments and a busy flag that blocks taps while an
 * operation runs.
 */
package app.welsaza;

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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.DialogHelper;
import app.form2.FormField;
import app.form3.Attachment;
import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.form3.Signee;
import app.listeners.ListListener;
import app.listeners.ReportListener;
import app.reminder.ChecklistAttachmentAdapter;
import app.util.FieldTypes;
import app.util.SignatureBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.CostCode;

import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ListListener listener;
    /**
     * Row data, where each map carries "type" plus the keys its row kind reads. The constructor
     * keeps the caller's list itself, so the caller's later changes appear once a notify call
     * rebinds.
     */
    private final List<Map<String, Object>> items;
    /**
     * Record of taps on section rows, each a one-entry map from the row position to the value
     * selectedPosition took after that tap (the position, or -1). Entries are only ever appended.
     */
    private final List<Map<Integer, Object>> selections;
    /**
     * Position of the section row that shows its back card, or -1 when none does.
     */
    private int selectedPosition = -1;
    private final ReportListener controller;
    private final SignatureBackground imageProcessor;
    /**
     * Fetched once from the controller in the constructor, and read by each BravoTecHolder when it
     * is created.
     */
    private final WelsaZa registry;

    public WelsaZaAdapter2(Context context, ReportListener controller, ListListener listener, List<Map<String, Object>> items) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
        this.items = items;
        this.selections = new ArrayList<>();
        // Used by signature fields to draw the stored signature over a background chosen by the
        // field's configuration.
        this.imageProcessor = new SignatureBackground(context);
        this.registry = controller.getRegistry();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return ((items == null) ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded. The codes returned here must match the branches of
        // onCreateViewHolder and onBindViewHolder.
        super.getItemViewType(position);
        Map<String, Object> item = items.get(position);

        // Any type other than the three names, including a missing "type" entry, falls to code 3,
        // the cost-code row.
        if ("header".equals(item.get("type"))) {
            return 0;
        } else if ("section".equals(item.get("type"))) {
            return 1;
        } else if ("pinpointLocation".equals(item.get("type"))) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the map entries to the types its holder expects, so an item whose
        // "type" does not match its contents fails with a ClassCastException here.
        if (holder.getItemViewType() == 0) {
            ChecklistLabelHolder labelHolder = (ChecklistLabelHolder) holder;
            Map<String, Object> item = items.get(position);
            labelHolder.bindLabel((String) item.get("label"), (String) item.get("value"));
        } else if (holder.getItemViewType() == 1) {
            FormInfoHolder formInfoHolder = (FormInfoHolder) holder;
            Map<String, Object> item = items.get(position);
            // The position is passed along so the section row can check and record its own
            // selection state.
            formInfoHolder.bindFormInfo((FormField) item.get("label"), (WelsaZaField) item.get("value"), item.get("objectValue"), position);
        } else if (holder.getItemViewType() == 2) {
            PinpointHolder pinpointHolder = (PinpointHolder) holder;
            Map<String, Object> item = items.get(position);
            pinpointHolder.bindPinpoint((WelsaZaField) item.get("value"));
        } else if (holder.getItemViewType() == 3) {
            BravoTecHolder bravoTecHolder = (BravoTecHolder) holder;
            Map<String, Object> item = items.get(position);
            bravoTecHolder.bindBravoTec((CostCode) item.get("objectValue"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code that is not 0, 1 or 2 gets the cost-code layout, matching the fallback in
        // getItemViewType.
        if (viewType == 0) {
            //Page Header
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_label, parent, false);
            return new ChecklistLabelHolder(view);
        } else if (viewType == 1) {
            //Page section
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_registry_form_info_page, parent, false);
            return new FormInfoHolder(view);
        } else if (viewType == 2) {
            //Pinpoint Location
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_form_pinpoint, parent, false);
            return new PinpointHolder(view);
        } else {
            //Contra Charge
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_registry_contra_charge, parent, false);
            return new BravoTecHolder(view);
        }

    }

    /**
     * Header row: a title whose band colour shows whether the item carried a non-null "value".
     */
    private class ChecklistLabelHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final ConstraintLayout labelLayout;

        private void bindLabel( String label, String value) {
            labelText.setText(label);
            // Example: label "Details" with any non-null value gets the blue band, and with a null
            // value it gets dark grey.
            if (value != null) labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_blue));
            else labelLayout.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_dark_grey));
        }

        private ChecklistLabelHolder(View v) {
            super(v);

            labelLayout = v.findViewById(R.id.checklist_label_layout);
            labelText = v.findViewById(R.id.checklist_label_text);
            // The text colour is set once here because it never depends on the bound item.
            labelText.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
        }

    }

    /**
     * Section row for one form field. It is its own dialog click listener, so the image-source
     * choice comes back to the row that opened the dialog.
     */
    private class FormInfoHolder extends RecyclerView.ViewHolder implements DialogInterface.OnClickListener {

        private final ConstraintLayout sectionLayout;
        private final TextView labelText;
        private final TextView valueText;
        private final TextView subValueText;
        private final ImageButton cameraButton;
        private final ImageButton filesButton;
        private final ImageView signatureImage;
        private final CardView cardBack;
        private final TextView backLabel;
        private final Button returnButton;
        /**
         * Guards showImageSourceDialog so that a quick second tap does not show a second dialog.
         * It is cleared when the dialog is dismissed.
         */
        private boolean dialogOpen;
        private final LinearLayout addPhotoLayout;
        private final RecyclerView photoRecycler;

        private void bindFormInfo(FormField field, WelsaZaField registryField, Object object, int position) {
            // The views used below are reset first because holders are reused for other positions.
            labelText.setText("");
            if (field != null && field.getTitle() != null) {
                labelText.setText(field.getTitle());
                backLabel.setTextColor(ColorUtils.getColor(context, R.color.belnoVioBackground));
                backLabel.setText(field.getTitle());
            }
            valueText.setText("");
            subValueText.setVisibility(View.GONE);
            signatureImage.setVisibility(View.GONE);

            // Becomes true only when the field has a value to show. It decides the background
            // colour and whether the camera and files buttons appear, and every case that sets it
            // requires a non-null WelsaZaField.
            boolean allowSelect = false;
            if (field != null) {
                // field type ids as returned by FieldTypes.typeIdFromName
                int typeId = FieldTypes.typeIdFromName(field.getType());
                // A type id with no matching case leaves the value blank and allowSelect false.
                switch (typeId) {
                    case 6:
                        // Text fields need both a WelsaZaField and a non-null string. An
                        // empty string still counts as a value.
                        if (registryField != null && registryField.getStringValue() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(registryField.getStringValue());
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 7:
                        // Numeric types count as set as soon as a WelsaZaField exists, so a
                        // stored 0 is shown as "0" rather than the hint.
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(String.valueOf(registryField.getIntValue()));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 8:
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(String.valueOf(registryField.getDoubleValue()));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 1:
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // getDate().getTime() gives milliseconds, which are formatted with a
                            // two-digit day and month and a four-digit year.
                            valueText.setText(DateFormat.format("dd/MM/yyyy", registryField.getDate().getTime()));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 2:
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // Time-only fields show 24-hour hours and minutes taken from the same
                            // stored date.
                            valueText.setText(DateFormat.format("HH:mm", registryField.getDate().getTime()));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 3:
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // Date-and-time fields combine both patterns, separated by a comma and
                            // a space.
                            valueText.setText(DateFormat.format("dd/MM/yyyy, HH:mm", registryField.getDate().getTime()));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 18:
                        if (registryField != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            // The stored boolean is shown as the localised yes or no string.
                            if (registryField.getBoolValue()) valueText.setText(context.getResources().getString(R.string.yes));
                            else valueText.setText(context.getResources().getString(R.string.no));
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 11:
                        if (registryField != null) {
                            // The cost code comes from the item's objectValue, not from the
                            // WelsaZaField. With a field but no code, the row stays blank with no
                            // hint and cannot be selected.
                            CostCode cc = (CostCode) object;
                            if (cc != null) {
                                String ccCode = cc.getOfficialCode();
                                String ccSubCode = cc.getSubcontractorCode();

                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                subValueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                // Example: official code "A10" and subcontractor code "S3" show as
                                // "A10 (S3)", with the official description on the line below.
                                valueText.setText(ccCode + " (" + ccSubCode + ")");
                                subValueText.setText(cc.getOfficialDescription());
                                subValueText.setVisibility(View.VISIBLE);
                                allowSelect = true;
                            }
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 15:
                        // The selected list items also come from objectValue. An empty or missing
                        // list falls back to the hint.
                        List<FieldListItem> selectedItems = (List<FieldListItem>) object;
                        if (registryField != null && selectedItems != null && selectedItems.size() > 0) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            StringBuilder sb = new StringBuilder();
                            // Joins the item texts with a comma and a space and adds none after
                            // the last, so three items X, Y and Z give "X, Y, Z".
                            for (int i = 0; i < selectedItems.size(); i++) {
                                sb.append(selectedItems.get(i).getItemText());
                                if (i < selectedItems.size() - 1)
                                    sb.append(", ");
                            }
                            valueText.setText(sb.toString());
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 12:
                        // Shown like a text field, so an empty string still counts as a value.
                        if (registryField != null && registryField.getStringValue() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                            valueText.setText(registryField.getStringValue());
                            allowSelect = true;
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 14:
                        if (registryField != null) {
                            WelsaZa form = controller.getRegistry();
                            // The signature file is found from the field plus the form's project,
                            // registry config and hub form ids.
                            File f = registryField.getSignatureFile(context, form.getProjectId(), form.getRegistryConfigId(), form.getHubFormId());
                            if (f.exists()) {
                                //retrieve the template from the form configuration
                                String sigType = field.findPropertyValue(context, "background");
                                // If the file cannot be decoded, orig is null and no overlay is
                                // made, so the row stays unselectable with nothing shown.
                                Bitmap orig = BitmapFactory.decodeFile(f.getAbsolutePath());
                                Bitmap background = imageProcessor.getBackground(sigType);
                                Bitmap sig = orig == null ? null : imageProcessor.overlaySignature(background, orig);
                                // The decoded bitmap is recycled right after the overlay call, and
                                // only sig is used after that.
                                if (orig != null) {
                                    orig.recycle();
                                }
                                if (sig != null) {
                                    signatureImage.setVisibility(View.VISIBLE);
                                    signatureImage.setImageBitmap(sig);
                                    allowSelect = true;
                                }
                            }

                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                    case 13:
                        if (registryField != null) {
                            // The signee name comes from objectValue. A field with no signee, or a
                            // signee with no name, leaves the row blank and unselectable.
                            Signee signee = (Signee) object;
                            if (signee != null && signee.getSignee() != null) {
                                valueText.setTextColor(ColorUtils.getColor(context, R.color.black));
                                valueText.setText(signee.getSignee());
                                allowSelect = true;
                            }
                        } else if (field.getHintText() != null) {
                            valueText.setTextColor(ColorUtils.getColor(context, R.color.grey));
                            valueText.setText(field.getHintText());
                        }
                        break;
                }
                //Restore the last recorded selection for this position
                if (selections.size() > 0) {
                    // Only the most recent entry overall is applied, so an older tap on this
                    // position cannot override a later selection of another row.
                    for (int i = 0; i < selections.size(); i++) {
                        Map<Integer, Object> selection = selections.get(i);
                        // Example: with the record [{2=2}, {5=5}], binding row 2 skips the restore
                        // because the last entry is for row 5, while binding row 5 sets
                        // selectedPosition to 5.
                        if (selection.containsKey(position) && i == selections.size() - 1) {
                            Object selectedPosition = selection.get(position);
                            WelsaZaAdapter2.this.selectedPosition = (int) selectedPosition;
                        }
                    }
                }
                // A selected row swaps its front panel for the back card, which holds the return
                // button and the attachment list.
                boolean selected = position == selectedPosition;
                sectionLayout.setVisibility((selected ? View.GONE : View.VISIBLE));
                cardBack.setVisibility((selected ? View.VISIBLE : View.GONE));
                cardBack.setActivated(selected);
                // Captured for the click handlers below, so each tap toggles against the state
                // this bind showed.
                boolean finalAllowSelect = selected;

                // Tapping files on a front panel selects this row, and tapping it while the back
                // card is shown clears the selection.
                filesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!controller.isBusy()) {
                            // Example: at row 4 with nothing selected, the tap sets
                            // selectedPosition to 4, records {4=4}, and the rebind shows the back
                            // card.
                            selectedPosition = (finalAllowSelect ? -1 : position);
                            selections.add(createSelection(position, selectedPosition));
                            // Only this row is asked to rebind.
                            notifyItemChanged(position);
                        }
                    }
                });

                // Return works the same way as the files button. From the back card it sets
                // selectedPosition to -1 and records {position=-1}, so the rebind restores the
                // front panel.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!controller.isBusy()) {
                            sectionLayout.setVisibility((finalAllowSelect ? View.GONE : View.VISIBLE));
                            sectionLayout.setVisibility((finalAllowSelect ? View.VISIBLE : View.GONE));
                            sectionLayout.setActivated(finalAllowSelect);
                            selectedPosition = (finalAllowSelect ? -1 : position);
                            selections.add(createSelection(position, selectedPosition));
                            notifyItemChanged(position);
                        }
                    }
                });

                // Without a WelsaZaField the list stays empty, which shows the inactive files
                // icon and an empty attachment list.
                List<Attachment> attachments = new ArrayList<>();
                // Attachments are looked up by the key the controller derives from this field.
                if (registryField != null) attachments = controller.getAttachments(controller.getAttachmentKey(registryField));
                if (attachments.size() > 0)
                    filesButton.setImageResource(R.drawable.ic_action_checklist_all_files_active);
                else
                    filesButton.setImageResource(R.drawable.ic_action_checklist_all_files);

                // A new attachment adapter is set on each bind so the list matches the row now
                // shown.
                ChecklistAttachmentAdapter adapter = new ChecklistAttachmentAdapter(context, attachments, listener);
                photoRecycler.setAdapter(adapter);

                //Camera button
                if (allowSelect) {
                    // Adding images is offered only while the registry state is "open". In any
                    // other state the camera button and the add-photo area are hidden.
                    if (controller.getRegistry().getState().equals("open")) {
                        cameraButton.setVisibility(View.VISIBLE);
                        cameraButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!controller.isBusy()) {
                                    // The camera button and the add-photo area both open the same
                                    // image-source dialog, and both refuse with a toast while the
                                    // controller is busy.
                                    showImageSourceDialog();
                                } else {
                                    Toast.makeText(context, "Cannot add image.  Operation in progress", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!controller.isBusy()) {
                                    showImageSourceDialog();
                                } else {
                                    Toast.makeText(context, "Cannot add image.  Operation in progress", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        cameraButton.setVisibility(View.GONE);
                        addPhotoLayout.setVisibility(View.GONE);
                    }

                    //Files button
                    if (typeId == 11 || typeId == 13) {
                        cameraButton.setVisibility(View.GONE);
                        filesButton.setVisibility(View.GONE);
                    } else {
                        filesButton.setVisibility(View.VISIBLE);
                    }

                    // Light grey marks a row that has a value, and light blue in the other branch
                    // marks one without.
                    sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
                    labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
                } else {
                    cameraButton.setVisibility(View.GONE);
                    filesButton.setVisibility(View.GONE);
                    sectionLayout.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                    labelText.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
                }


            }
        }

        /**
         * Builds one record entry that maps the tapped position to the selection value it
         * produced.
         */
        private HashMap<Integer, Object> createSelection(Integer pos, Object val) {
            HashMap<Integer, Object> map = new HashMap<>();
            map.put(pos, val);
            return map;
        }

        /**
         * The order of the options must match the index checks in onClick: 0 camera, 1 gallery, 2
         * sketch, 3 mark up plan.
         */
        private void showImageSourceDialog() {
            final String camera = "Camera";
            final String gallery = "Gallery";
            final String sketch = "Sketch";
            final String markup = "Mark up plan";
            final String[] images = {camera, gallery, sketch, markup};
            android.app.Dialog dialog = DialogHelper.createListDialog(context, "Select Image Source", images,
                    this);
            // The dialog is shown only when dialogOpen is false.
            if (!dialogOpen) {
                dialogOpen = true;
                dialog.show();
            }
            // The dismiss listener resets dialogOpen so the next tap can show a dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogOpen = false;
                }
            });
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
            // The row is looked up again by its current adapter position, so the chosen action
            // receives the field of the row that opened the dialog.
            Map<String, Object> item = items.get(getAdapterPosition());
            WelsaZaField field = (WelsaZaField) item.get("value");
            if (i == 0) {
                // The camera call passes null as its first argument and the field as its second.
                listener.openCamera(null, field);
            } else if (i == 1) {
                listener.openGallery(field);
            } else if (i == 2) {
                listener.openSketch(field);
            } else if (i == 3) {
                listener.openMarkupPlan(field);
            }
        }

        private FormInfoHolder(View v) {
            super(v);

            sectionLayout = v.findViewById(R.id.form_info_page_section_layout);
            labelText = v.findViewById(R.id.form_detail_label_text);
            valueText = v.findViewById(R.id.form_detail_value_text);
            subValueText = v.findViewById(R.id.subValueText);
            cameraButton = v.findViewById(R.id.cameraButton);
            filesButton = v.findViewById(R.id.filesButton);
            signatureImage = v.findViewById(R.id.rf_signature_image_view);
            cardBack = v.findViewById(R.id.rf_card_back);
            backLabel = v.findViewById(R.id.rf_back_label_text);
            returnButton = v.findViewById(R.id.rf_return_button);
            addPhotoLayout = v.findViewById(R.id.add_photo_layout);
            photoRecycler = v.findViewById(R.id.photo_recycler_view);
            // The photo list is vertical, with divider lines between attachments. Its adapter is
            // set on each bind.
            photoRecycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            photoRecycler.setLayoutManager(manager);
        }

    }

    /**
     * Pinpoint row: shows whether a plan location has been set and, when it has, opens that
     * location on tap.
     */
    private class PinpointHolder extends RecyclerView.ViewHolder {

        private final TextView pinpointLabel;
        private final TextView pinpointValue;
        private final ImageView pinpointImage;
        private final ImageView pinpointChevron;
        private final ConstraintLayout pinpointLayout;

        private void bindPinpoint(WelsaZaField field) {
            pinpointLabel.setText(R.string.plan_location_details);
            // Both plan coordinates must be non-zero, so a point with X or Y exactly 0 is shown as
            // not set.
            if (field != null && field.getPlanX() != 0 && field.getPlanY() != 0) {
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                pinpointValue.setTextColor(ColorUtils.getColor(context, R.color.black));
                pinpointValue.setText(R.string.plan_pinpoint_set);
                pinpointLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is ignored while the controller is busy.
                        if (!controller.isBusy()) {
                            controller.openPinpointLocation();
                        }
                    }
                });
                pinpointLabel.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_grey));
            } else {
                pinpointImage.setImageResource(R.drawable.tap_to_action_pinpoint);
                pinpointValue.setTextColor(ColorUtils.getColor(context, R.color.black));
                pinpointValue.setText(R.string.a_plan_pinpoint_was_not_set);
                pinpointLabel.setBackgroundColor(context.getResources().getColor(R.color.checklist_light_blue));
            }
        }

        private PinpointHolder(View v) {
            super(v);

            pinpointLabel = v.findViewById(R.id.listview_cell_rf_pinpoint_label_text);
            pinpointValue = v.findViewById(R.id.listview_cell_rf_location_text1);
            pinpointImage = v.findViewById(R.id.listview_cell_rf_location_pinpoint_image);
            pinpointChevron = v.findViewById(R.id.listview_cell_rf_location_chevron);
            pinpointLayout = v.findViewById(R.id.pinpoint_section_layout);
            // The chevron is hidden on every pinpoint row.
            pinpointChevron.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Cost-code row. Whether the sub-code views appear is decided by registry.isBravoTec() when
     * the holder is created, not on each bind.
     */
    private class BravoTecHolder extends RecyclerView.ViewHolder {

        private final Switch mSwitch;
        private final TextView bravoTecLabel;
        private final TextView switchText;
        private final TextView subcodeLabel;
        private final TextView subcodeValue;

        private void bindBravoTec(CostCode costCode) {
            subcodeValue.setText("");
            if (costCode != null) {
                String subCode = costCode.getSubcontractorCode();
                String officialDesc = costCode.getSubcontractorDesc();
                // Example: sub-code "S3" with description "Roofing" shows as "S3 (Roofing)". A
                // null cost code leaves the text empty under a light blue label.
                subcodeValue.setText(subCode + " (" + officialDesc + ")");
                subcodeLabel.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
            } else {
                subcodeLabel.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_blue));
            }
        }

        private BravoTecHolder(View v) {
            super(v);

            mSwitch = v.findViewById(R.id.listview_cell_rf_contra_charge_switch);
            // The switch is always hidden, and switchText shows the yes or no answer in its place.
            mSwitch.setVisibility(View.GONE);
            bravoTecLabel = v.findViewById(R.id.listview_cell_rf_contra_charge_label_text);
            switchText = v.findViewById(R.id.listview_cell_rf_contra_charge_switch_text);
            subcodeLabel = v.findViewById(R.id.listview_cell_rf_contra_charge_subcode_label_text);
            subcodeValue = v.findViewById(R.id.listview_cell_rf_contra_charge_subcode_text);
            bravoTecLabel.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));

            if (registry.isBravoTec()) {
                switchText.setText(R.string.yes);
                subcodeLabel.setBackgroundColor(ColorUtils.getColor(context, R.color.checklist_light_grey));
                subcodeLabel.setVisibility(View.VISIBLE);
                subcodeValue.setVisibility(View.VISIBLE);
            } else {
                switchText.setText(R.string.no);
                subcodeLabel.setVisibility(View.GONE);
                subcodeValue.setVisibility(View.GONE);
            }
        }

    }
}
