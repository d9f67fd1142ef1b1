/*
 * Builds a flat list of row maps describing a form's fields and shows them in a RecyclerView
 * through WelsaZaAdapter. Field definitions, saved values and option lists come from the host
 * through ExportListener; the host must also implement RecordView. Page 0 fields sit under a
 * general heading, pages below 9999 under numbered page headings, and page 9999 keeps only
 * pinpoint location fields. onCreateView builds the list and then creates a fresh adapter over it.
 */
package app.registry4;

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

import app.util.FieldTypes;
import app.util.AppLog;

import app.listeners.ExportListener;
import app.listeners.RecordView;

import app.registry2.ConfigField;
import app.model.WelsaZaField;
import app.model.FieldListItem;

import uk.co.lantavio.android.snagmasterlite.R;

public class WelsaZaInfoFragment extends Fragment {

    private ExportListener formActions;
    private RecordView commentsFilesActions;
    private RecyclerView recyclerView;
    private WelsaZaAdapter adapter;

    /**
     * The same list object is handed to the adapter; buildUI2 replaces it with a new list each
     * time it runs.
     */
    private List<Map<String, Object>> items;
    /**
     * Field rows hold the definition under "label", the saved value (or null) under "value", any
     * options under "objectValue" and the display style under "type".
     */
    private HashMap<String, Object> buildRow(ConfigField field, WelsaZaField formField, Object values, String displayStyle) {
        HashMap<String, Object> cells = new HashMap<String, Object>();
        cells.put("label", field);
        cells.put("value", formField);
        cells.put("objectValue", values);
        cells.put("type", displayStyle);
        return cells;
    }

    private void addRow(Map<String, WelsaZaField> fieldValues, ConfigField configField, Object values, String displayStyle)
    {
        // A field with no saved value still gets a row, with null as its value.
        if(fieldValues.containsKey(configField.getFieldId())) {
            WelsaZaField formField = fieldValues.get(configField.getFieldId());
            items.add(buildRow(configField,formField,values,displayStyle));
        } else {
            items.add(buildRow(configField,null,values,displayStyle));
        }
    }

    private void buildUI2() {
        AppLog.logEvent("RegFormInfoFrag", "START of buildUI()");
        items = new ArrayList<Map<String, Object>>();

        String displayStyle = "section";
        List<ConfigField> configFields = formActions.getFormFields();
        Map<String, WelsaZaField> fieldValues = formActions.getFieldValues();
        items.add(buildHeader("General Details", null));

        int lastPageNum = 0;
        int headerNum = 0;
        // Fields are handled in the order getFormFields returns them, and that order decides where
        // page headers fall.
        for (ConfigField configField : configFields) {
            int formFieldTypeId = FieldTypes.typeIdFromName(configField.getType());
            // Page 0 fields follow "General Details" directly; negative page numbers fall to the
            // paged branch because they are below 9999.
            if(configField.getPageNumber() == 0) {

                addFieldByType(formFieldTypeId,fieldValues,configField,displayStyle);

            } else if(configField.getPageNumber() < 9999) {

                // Headers are numbered 1, 2, 3 in the order pages first appear. If pages 1 and 3
                // exist, the headers read "Page 1" and "Page 2".
                if(configField.getPageNumber() != lastPageNum) {
                    // A header is added on each change of page number rather than once per page,
                    // so pages arriving as 1, 2, 1 give "Page 1", "Page 2" and "Page 3".
                    lastPageNum = configField.getPageNumber();
                    headerNum++;
                    items.add(buildHeader("Page "+headerNum, null));
                }

                // Type 20 becomes a sub-header carrying the field's hint text, with "1" in its
                // value slot, instead of a field row.
                if(formFieldTypeId == 20) {
                    items.add(buildHeader(configField.getHintText(), "1"));
                } else {
                    addFieldByType(formFieldTypeId,fieldValues,configField,displayStyle);
                }

            } else if(configField.getPageNumber() == 9999) {

                // On page 9999 only type 19 fields produce a row, using the "pinpointLocation"
                // style; any other type there is dropped.
                if(formFieldTypeId == 19) {
                    addFieldByType(formFieldTypeId,fieldValues,configField,"pinpointLocation");
                }

            }
        }

    }

    private void addFieldByType(int formFieldTypeId, Map<String, WelsaZaField> fieldValues, ConfigField configField, String displayStyle)
    {
        // Type ids not listed in this switch add no row.
        switch(formFieldTypeId) {
            // field types that need no option list
            case 19:
            case 6:
            case 14:
            case 3:
            case 1:
            case 8:
            case 18:
            case 2:
            case 7:
            case 12:
                addRow(fieldValues, configField, null, displayStyle);
                break;
            // Type 13 rows carry the location options and type 11 rows the user options. Type 15
            // rows carry the list items for the saved value's id, or an empty list when no value
            // is saved.
            case 13:
                addRow(fieldValues, configField, formActions.getLocationOptions(), displayStyle);
                break;
            case 15:
                List<FieldListItem> validItems = new ArrayList<>();
                if(fieldValues.containsKey(configField.getFieldId())) {
                    WelsaZaField formField = fieldValues.get(configField.getFieldId());
                    if(formField != null) {
                        validItems = formActions.getListItems(formField.getWelsaZaId());
                    }
                }
                addRow(fieldValues, configField, validItems, displayStyle);
                break;
            case 11:
                addRow(fieldValues, configField, formActions.getUserOptions(), displayStyle);
                break;
        }
    }

    /**
     * Header rows have no "objectValue" entry, and helpText goes in "value".
     */
    private HashMap<String, Object> buildHeader(String heading, String helpText) {
        HashMap<String, Object> headingRow = new HashMap<>();
        headingRow.put("label", heading);
        headingRow.put("value", helpText);
        headingRow.put("type", "header");
        return headingRow;
    }

    /**
     * The adapter holds the same items list, so a rebuild of items after the adapter exists is not
     * seen by it. The first call for each view creates the adapter and later calls only notify it.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new WelsaZaAdapter(getActivity(), formActions, commentsFilesActions, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts are checked on attach, so a host missing either interface fails
            // immediately with a message naming it.
            formActions = (ExportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewWelsaZaActions");
        }
        try {
            commentsFilesActions = (RecordView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WelsaZaCommentsFilesActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registry_form_information, container, false);
        recyclerView = rootView.findViewById(R.id.form_info_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Clearing the adapter makes refreshAdapter build a new one for this new RecyclerView
        // instead of notifying the old adapter.
        adapter = null;
        // buildUI2 uses formActions, which onAttach sets before onCreateView runs.
        buildUI2();
        refreshAdapter();
        return rootView;
    }

}
