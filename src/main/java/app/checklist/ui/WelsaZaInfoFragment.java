/*
 * Builds a flat list of row maps for a form's information page and shows them in a RecyclerView
 * through FormItemAdapter. The host activity, cast in onAttach, supplies the form definition, the
 * field list, stored registry values and lookup values. buildItems walks the fields once and
 * inserts header maps and field maps, each tagged with a "type" string the adapter reads. Three
 * flags keep the general-details header, the contra charge section and the form state section to
 * one copy per build. Because the fragment is retained, the item list outlives its views:
 * onCreateView builds it only while it is null, and later views reuse or refresh the adapter.
 */
package app.checklist.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.form2.FormField;
import app.form2.ProjectForm;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.listeners.ListListener;
import app.listeners.SnagActionListener;
import app.util.FieldTypes;

import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaInfoFragment extends Fragment {

    private static final String TAG = WelsaZaInfoFragment.class.getSimpleName();

    /**
     * Host activity as SnagActionListener, set in onAttach; it serves every data lookup here and
     * the edit-actions popup.
     */
    private SnagActionListener actions;
    /**
     * The same host activity seen as ListListener; it is only handed on to the adapter.
     */
    private ListListener commentsFilesActions;

    /**
     * Set in onCreateView before buildItems runs, because addStandardSection reads it.
     */
    private ProjectForm form;

    private FormItemAdapter adapter;
    private ImageButton editActionButton;
    private RecyclerView infoRecyclerView;
    /**
     * Header rows hold plain strings under "label" and "value". Field rows hold the FormField, the
     * matched WelsaZaField and an extra "objectValue". Every row carries a "type" tag.
     */
    private List<Map<String, Object>> items;
    private TextView titleTextView;
    private TextView formStateTextView;
    /**
     * Per-build guards for sections that can be asked for both inside the loop and after it;
     * onCreateView clears them.
     */
    private boolean bravoTecAdded;
    private boolean formStateAdded;
    private boolean generalDetailsAdded;

    /**
     * The registry value is looked up by the field's hub id. The extra value depends on the field
     * type: 11 gives the trade package, 13 the signee, and 15 the registry items for the matched
     * registry row. For example, a type 15 field whose hub id is absent from registryFields gets
     * null for both value and objectValue.
     */
    private void addItem(int fieldType, Map<String, WelsaZaField> registryFields, FormField formField, String type) {
        WelsaZaField registryField = null;
        // Also covers a null map; a missing id leaves the row with no registry value.
        if (registryFields != null && registryFields.containsKey(formField.getHubFieldId())) {
            registryField = registryFields.get(formField.getHubFieldId());
        }
        Object objectValue = null;

        switch (fieldType) {
            case 11:
                objectValue = actions.getTradePackage();
                break;
            case 13:
                objectValue = actions.getSignee();
                break;
            case 15:
                if (registryField != null) {
                    objectValue = actions.getRegistryFieldItems(registryField.getRowId());
                }
                break;
            default:
        }
        items.add(itemMap(formField, registryField, objectValue, type));
    }

    /**
     * Runs before the field loop, so when location is enabled the General Details header and the
     * selected-location row lead the list, and page 0 fields then reuse that header.
     */
    private void addStandardSection() {
        if (form.isLocationEnabled()) {
            addGeneralDetailsHeader();
            items.add(itemMap(null, null, actions.getSelectedLocation(), "section"));
        }
    }

    /**
     * In buildItems the only non-null subtext is "1", used for type 20 hint headers.
     */
    private HashMap<String, Object> headerItem(String text, String subtext, String type) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("label", text);
        item.put("value", subtext);
        item.put("type", type);
        return item;
    }

    private HashMap<String, Object> itemMap(FormField formField, WelsaZaField welsaZaField, Object objectValue, String type) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("label", formField);
        item.put("value", welsaZaField);
        item.put("objectValue", objectValue);
        item.put("type", type);
        return item;
    }

    /**
     * The header needs a project form with contra enabled, and the row also needs a WelsaZa. The
     * flag is set even when the project form is null, so a later call in the same build adds
     * nothing.
     */
    private void addBravoTecSection() {
        if (!bravoTecAdded) {
            ProjectForm hub = actions.getProjectForm();
            if (hub != null) {
                if (hub.isContraEnabled()) {
                    items.add(headerItem("Contra Charge", null, "header"));
                    WelsaZa form = actions.getWelsaZa();
                    if (form != null) {
                        items.add(itemMap(null, null, null, "bravoTec"));
                    }
                }
            }
            bravoTecAdded = true;
        }
    }

    /**
     * Adds a header and a row carrying the selected location, once per build.
     */
    private void addFormStateSection() {
        if (!formStateAdded) {
            items.add(headerItem(getString(R.string.form_state), null, "header"));
            items.add(itemMap(null, null, actions.getSelectedLocation(), "formState"));
            formStateAdded = true;
        }
    }

    private void addGeneralDetailsHeader() {
        if (!generalDetailsAdded) {
            items.add(headerItem("General Details", null, "header"));
            generalDetailsAdded = true;
        }
    }

    /**
     * Page 9999 keeps only type 10 (GPS) fields, and each such field adds its own Location Details
     * header. Page 0 fields go under General Details. Other pages up to 9999 get numbered headers
     * whenever the page number changes. For example, pages 3, 3, 5 give "Page 1" before the first
     * field and "Page 2" before the third; a page seen again after another page gets a new header.
     * A GPS field pulls the contra and form state sections ahead of it; otherwise they are
     * appended at the end.
     */
    private void buildItems() {
        // lastPage starts at 0, and page 0 has its own case, so the first positive page always
        // opens a header.
        int pageCounter = 0;
        int lastPage = 0;
        String pageText;
        items = new ArrayList<>();
        List<FormField> formFields = actions.getFormFields();
        Map<String, WelsaZaField> registryFields = actions.getRegistryFields();
        addStandardSection();

        for (FormField formField : formFields) {
            int fieldType = FieldTypes.typeIdFromName(formField.getType());
            switch (formField.getPageNumber()) {
                case 9999:
                    if (fieldType == 10) {
                        addBravoTecSection();
                        addFormStateSection();
                        // Tells the host that a location must be captured for this form.
                        actions.setLocationToBeCaptured(true);
                        items.add(headerItem("Location Details", null, "header"));
                        addItem(fieldType, registryFields, formField, "gpsLocation");
                    }
                    break;
                case 0:
                    addGeneralDetailsHeader();
                    // A type 19 field becomes a pinpointLocation row, and only when the host has a
                    // pinpoint location; otherwise it adds no row.
                    if (fieldType != 19) {
                        addItem(fieldType, registryFields, formField, "section");
                    }
                    if (actions.getPinpointLocation() != null && fieldType == 19) {
                        addItem(fieldType, registryFields, formField, "pinpointLocation");
                    }
                    break;
                default:
                    // Pages above 9999 are not shown
                    if (formField.getPageNumber() > 9999) {
                        break;
                    }
                    if (formField.getPageNumber() != lastPage) {
                        lastPage = formField.getPageNumber();
                        pageCounter++;
                        pageText = "Page " + pageCounter;
                        items.add(headerItem(pageText, null, "header"));
                    }
                    if (fieldType == 20) {
                        items.add(headerItem(formField.getHintText(), "1", "header"));
                    } else {
                        addItem(fieldType, registryFields, formField, "section");
                    }
            }
        }

        // These calls do nothing here if a GPS field already added the sections.
        addBravoTecSection();
        addFormStateSection();
    }

    public FormItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * state must not be null. Any value other than exactly "open" shows the will-close text in
     * grey. formStateTextView must already exist, so this only works after onCreateView.
     */
    public void setFormState(String state) {
        if (state.equals("open")) {
            formStateTextView.setTextColor(getResources().getColor(R.color.sketch_green));
            formStateTextView.setText(getString(R.string.form_state_is_open));
        } else {
            formStateTextView.setTextColor(getResources().getColor(R.color.grey));
            formStateTextView.setText(getString(R.string.form_will_close_when_saved));
        }
    }

    /**
     * A retained fragment keeps its adapter field, but a recreated view has a fresh RecyclerView
     * with no adapter. In that case a new adapter is built over the same items list; otherwise the
     * existing adapter is refreshed.
     */
    public void updateUI2() {

        Log.d(TAG, "___updateUI()___");
        if ((adapter == null) || (infoRecyclerView.getAdapter() == null)) {
            Log.d(TAG, "updateUI() - set adapter");
            adapter = new FormItemAdapter(getActivity(), actions, commentsFilesActions, items, form, infoRecyclerView);
            infoRecyclerView.setAdapter(adapter);
        } else {
            Log.d(TAG, "updateUI() - reloads adapter");
            adapter.refreshAll();
        }
    }


    /**
     * Throws ClassCastException at attach time unless the host implements both listener
     * interfaces, so later calls on actions never meet a wrong type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actions =
                    (SnagActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement EditDalroTraFormActions");
        }
        try {
            commentsFilesActions =
                    (ListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DalroTraFormCommentsFilesActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_registry_form_information, parent, false);

        editActionButton = view.findViewById(R.id.rf_edit_action_image_button);
        // Uses the clicked button as the view passed to the host's popup.
        editActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showEditActionsPopup(view);
            }
        });

        formStateTextView = view.findViewById(R.id.rf_edit_form_state_text_view);
        // The flags are cleared on every view creation, but items is rebuilt only when it is null.
        bravoTecAdded = false;
        formStateAdded = false;
        generalDetailsAdded = false;
        form = actions.getProjectForm();
        titleTextView = view.findViewById(R.id.rf_form_title_text_view);
        titleTextView.setText(form.getTitle());
        WelsaZa welsaZa = actions.getWelsaZa();
        if ((welsaZa != null) && (welsaZa.getState() != null)) {
            setFormState(welsaZa.getState());
        }
        infoRecyclerView = view.findViewById(R.id.rf_edit_info_recycler_view);
        infoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps items and adapter across configuration changes; this is why the items == null
        // check and the adapter check in updateUI2 are needed.
        setRetainInstance(true);
        if (items == null) {
            buildItems();
        }
        updateUI2();
        return view;
    }
}
