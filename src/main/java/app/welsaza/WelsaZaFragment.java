/*
 * Builds the form information list from the host activity: the form fields, their stored values
 * and the contra charge data come from the ReportListener the host implements. buildUi turns them
 * into a flat list of maps, header rows and field rows, each with a "type" key. setupAdapter then
 * hands that list to WelsaZaAdapter2 with both listeners. onAttach must have set formActions
 * before onCreateView, since buildUi reads through it.
 */
package app.welsaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.form2.FormField;
import app.form2.ProjectForm;
import app.form3.FieldListItem;
import app.form3.WelsaZaField;
import app.listeners.ListListener;
import app.listeners.ReportListener;
import app.util.CrashReporter;
import app.util.FieldTypes;
import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaFragment extends Fragment {

    private RecyclerView recyclerView;
    private WelsaZaAdapter2 adapter;
    private List<Map<String, Object>> items;
    /**
     * Ensures the "General Details" header is added once per build; reset in onCreateView so each
     * new view gets it again.
     */
    private boolean generalDetailsAdded;

    private ReportListener formActions;
    private ListListener commentsFilesActions;

    /**
     * Header rows carry a string label and an optional value; buildUi passes "1" as the value only
     * for headers made from type 20 fields.
     */
    private HashMap<String, Object> createHeader(String label, String value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", label);
        map.put("value", value);
        map.put("type", "header");
        return map;
    }

    /**
     * Unlike headers, "label" here holds the FormField itself, and "value" holds the stored
     * WelsaZaField, or null when none exists.
     */
    private HashMap<String, Object> createRow(
            FormField field,
            WelsaZaField value,
            Object objectValue,
            String type
    ) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", field);
        map.put("value", value);
        map.put("objectValue", objectValue);
        map.put("type", type);
        return map;
    }

    private void addGeneralDetailsHeader() {
        if (!generalDetailsAdded) {
            items.add(createHeader("General Details", null));
            generalDetailsAdded = true;
        }
    }

    /**
     * Looks up the stored value by the field's hub field id; a missing id gives a row with a null
     * value rather than skipping the field.
     */
    private void addField(
            Map<String, WelsaZaField> fieldValues,
            FormField field, Object objectValue, String type
    ) {
        if (fieldValues.containsKey(field.getHubFieldId())) {
            WelsaZaField value = fieldValues.get(field.getHubFieldId());
            items.add(createRow(field, value, objectValue, type));
        } else {
            items.add(createRow(field, null, objectValue, type));
        }
    }

    /**
     * Page 0 fields go under one "General Details" header. Fields on pages below 9999 get "Page n"
     * headers numbered by order of appearance, not by their page number, and fields on page 9999
     * or above are left out. For page numbers 0, 3, 3, 5 this gives General Details, one row, Page
     * 1, two rows, Page 2, one row.
     */
    private void buildUi() {
        CrashReporter.logEvent("RegFormInfoFrag", "START of buildUI()");
        items = new ArrayList<>();
        List<FormField> formFields = formActions.getFormFields();
        Map<String, WelsaZaField> fieldValues = formActions.getFieldValues();
        int page = 0;
        int lastPageNumber = 0;
        for (FormField field : formFields) {
            int typeId = FieldTypes.typeIdFromName(field.getType());
            if (field.getPageNumber() == 0) {
                addGeneralDetailsHeader();
                // On page 0, type 19 fields are tagged "pinpointLocation" instead of "section".
                if (typeId != 19) {
                    addFieldByType(typeId, fieldValues, field, "section");
                } else {
                    addFieldByType(typeId, fieldValues, field, "pinpointLocation");
                }
            } else if (field.getPageNumber() < 9999) {
                // A header is added whenever the page number differs from the previous field's, so
                // fields are expected in page order; a page that reappears later gets a second
                // header.
                if (field.getPageNumber() != lastPageNumber) {
                    lastPageNumber = field.getPageNumber();
                    page++;
                    items.add(createHeader("Page " + page, null));
                }
                // Type 20 fields after page 0 become headers showing their hint text rather than
                // rows.
                if (typeId == 20) {
                    items.add(createHeader(field.getHintText(), "1"));
                } else {
                    addFieldByType(typeId, fieldValues, field, "section");
                }
            }
        }
        ProjectForm contraForm = formActions.getProjectForm();
        if (contraForm != null) {
            if (contraForm.isContraEnabled()) {
                items.add(createHeader("Contra Charge", null));
                // The contra row is added only when getBravoTec() is non-null, but it shows
                // the data from getBravoTecData().
                if (formActions.getBravoTec() != null) items.add(createRow(null, null,
                        formActions.getBravoTecData(), "bravoTec"));
            }
        }
    }

    /**
     * Field types not listed in the switch add nothing. Types 11, 13 and 15 carry extra data in
     * objectValue: the image list, the select list options and the selected list items.
     */
    private void addFieldByType(
            int typeId,
            Map<String, WelsaZaField> fieldValues,
            FormField field, String type
    ) {
        switch (typeId) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 12:
            case 14:
            case 18:
            case 19:
                addField(fieldValues, field, null, type);
                break;
            case 11:
                addField(fieldValues, field, formActions.getImageList(), type);
                break;
            case 13:
                addField(fieldValues, field, formActions.getSelectListOptions(), type);
                break;
            case 15:
                // Stays an empty list when the field has no stored value or that value is null, so
                // the row always gets a list.
                List<FieldListItem> value = new ArrayList<>();
                if (fieldValues.containsKey(field.getHubFieldId())) {
                    WelsaZaField fieldValue = fieldValues.get(field.getHubFieldId());
                    if (fieldValue != null)
                        value = formActions.getSelectedListItems(fieldValue.getRowId());
                }
                addField(fieldValues, field, value, type);
                break;
        }
    }

    public void setupAdapter() {
        // A new adapter is built when none exists or the RecyclerView holds a different one, as
        // after the view is recreated; otherwise the current adapter is notified.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new WelsaZaAdapter2(this.getContext(), formActions, commentsFilesActions, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement both listeners; otherwise attaching fails at once with a
        // ClassCastException carrying a message.
        try {
            formActions = (ReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewDalroTraFormActions");
        }
        try {
            commentsFilesActions = (ListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DalroTraFormCommentsFilesActions");
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_registry_form_information, container, false);
        recyclerView = v.findViewById(R.id.form_info_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setHasFixedSize(true);
        // Order matters: the flag is reset, buildUi fills items, and only then does setupAdapter
        // give the adapter that list.
        generalDetailsAdded = false;
        buildUi();
        setupAdapter();
        return v;
    }

}
