/*
 * Fragment that lists a registry form's fields as rows in a RecyclerView, along with the form
 * title and a colored state message. The host activity must implement both SnagListener and
 * RecordView. onAttach casts the host to both, and every later step reads field definitions,
 * answers and extra values from it. onCreateView reads the definition, builds the row list once
 * (it survives because the instance is retained) and hands it to WelsaZaAdapter through updateUi.
 * Each row is a map with label, value, type and sometimes objectValue, and its type string tells
 * the adapter what kind of row it is.
 */
package app.ui;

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

import app.listeners.RecordView;
import app.listeners.SnagListener;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.ConfigField;
import app.registry2.RegistryDefinition;
import app.util.FieldTypes;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Shows information about the registry form (location, state...).
 */

public class WelsaZaInformationFragment extends Fragment {
    private static final String TAG = WelsaZaInformationFragment.class.getSimpleName();

    private TextView titleView;
    private TextView stateView;
    private ImageButton editActionButton;

    private WelsaZaAdapter adapter;
    private RecyclerView recyclerView;
    private List<Map<String, Object>> items;
    private RegistryDefinition form;

    /** The host's form actions. */
    private SnagListener actions;

    /** The host's comments and files actions. */
    private RecordView commentsActions;

    /**
     * Guards that keep the general header and the form-state block to one copy each per build;
     * onCreateView resets both.
     */
    private boolean formStateAdded;
    private boolean generalHeaderAdded;

    /**
     * Rebuilds items from scratch in field order. The form-state block goes just before the first
     * type-10 location field, or at the end if there is none.
     */
    private void buildItems() {
        items = new ArrayList<>();
        final List<ConfigField> fields = actions.getConfigFields();
        final Map<String, WelsaZaField> answers = actions.getFieldValues();
        String fieldTypeName;
        int fieldTypeId;
        int page = 0;
        int lastPageNumber = 0;

        // When location is enabled, the location row comes first, under the General Details
        // header.
        addSectionIfNeeded();

        for (final ConfigField field : fields) {
            fieldTypeName = field.getType();
            fieldTypeId = FieldTypes.typeIdFromName(fieldTypeName);

            // Page 0 holds the general fields, pages below 9999 the paged fields and page 9999 the location fields.
            if (field.getPageNumber() == 0) {
                // These should be displayed in the 'General details' part of the document.
                addGeneralHeader();
                addItem(fieldTypeId, answers, field, "section");
            } else if (field.getPageNumber() < 9999) {
                // Pages are numbered by the order they appear, not by the stored number: fields on
                // pages 3, 3, 7 give the headers "Page 1" and then "Page 2".
                if (field.getPageNumber() != lastPageNumber) {
                    lastPageNumber = field.getPageNumber();
                    page++;
                    items.add(headerRow("Page " + page, null, "header"));
                }

                // A type-20 field adds no field row; its hint text becomes a header whose value is
                // "1".
                if (fieldTypeId == 20) {
                    items.add(headerRow(field.getHintText(), "1", "header"));
                } else {
                    addItem(fieldTypeId, answers, field, "section");
                }
            } else if (field.getPageNumber() == 9999) {
                // A type-19 field gets a pinpointLocation row only when the host has a pinpoint
                // location; otherwise it adds nothing.
                if (actions.getPinpointLocation() != null) {
                    if (fieldTypeId == 19) {
                        addItem(fieldTypeId, answers, field, "pinpointLocation");
                    }
                }

                // Fields on pages above 9999 match no branch and add no row.
                if (fieldTypeId == 10) {
                    addFormStateRow();
                    items.add(headerRow("Location Details", null, "header"));
                    addItem(fieldTypeId, answers, field, "gpsLocation");
                }
            }
        }

        // Add form state block at the end if it isn't already added.
        addFormStateRow();
    }

    /**
     * Looks up the answer by field id, which is null when answers is null or lacks the id. It
     * attaches an extra object for three type ids: 13 gets the signee, 11 the cost code and 15 the
     * list items for the answer's id. A type-15 field without an answer gets no list.
     */
    private void addItem(final int fieldTypeId, final Map<String, WelsaZaField> answers,
                         final ConfigField field, final String type) {
        final WelsaZaField fieldValue = answers != null && answers.containsKey(field.getFieldId())
                ? answers.get(field.getFieldId()) : null;
        Object objectValue = null;

        switch (fieldTypeId) {
            case 13:
                objectValue = actions.getSignee();
                break;

            case 11:
                objectValue = actions.getCostCode();
                break;

            case 15:
                if (fieldValue != null) {
                    objectValue = actions.getListItemsForGroup(fieldValue.getWelsaZaId());
                }
                break;
        }

        items.add(itemRow(field, fieldValue, objectValue, type));
    }

    /**
     * Header rows carry a String label, while item rows carry a ConfigField, so the type value
     * tells which one to expect.
     */
    private HashMap<String, Object> headerRow(final String label, final String value, final String type) {
        final HashMap<String, Object> row = new HashMap<>();
        row.put("label", label);
        row.put("value", value);
        row.put("type", type);
        return row;
    }

    private HashMap<String, Object> itemRow(final ConfigField label, final WelsaZaField value,
                                            final Object objectValue, final String type) {
        final HashMap<String, Object> row = new HashMap<>();
        row.put("label", label);
        row.put("value", value);
        row.put("objectValue", objectValue);
        row.put("type", type);
        return row;
    }

    /**
     * Adds a header and then a row with no field or answer whose objectValue is the host's form
     * state.
     */
    private void addFormStateRow() {
        if (!formStateAdded) {
            items.add(headerRow(getString(R.string.form_state), null, "header"));
            items.add(itemRow(null, null, actions.getFormStateValue(), "formState"));
            formStateAdded = true;
        }
    }

    private void addGeneralHeader() {
        if (!generalHeaderAdded) {
            items.add(headerRow("General Details", null, "header"));
            generalHeaderAdded = true;
        }
    }

    /**
     * form must already be set, which onCreateView does before calling buildItems.
     */
    private void addSectionIfNeeded() {
        if (form.isLocationEnabled()) {
            addGeneralHeader();
            items.add(itemRow(null, null, actions.getLocation(), "section"));
        }
    }

    /**
     * Returns the {@link WelsaZaAdapter}.
     *
     * @return {@link WelsaZaAdapter}
     */

    public WelsaZaAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the message for the form state.
     *
     * @param state The form state; "open" shows the open message, anything else the closing one.
     */

    public void setStateText(final String state) {
        // state must be non-null; onCreateView calls this only after a null check.
        if (state.equals("open")) {
            stateView.setTextColor(getResources().getColor(R.color.sketch_green));
            stateView.setText(getString(R.string.form_state_is_open));
        } else {
            stateView.setTextColor(getResources().getColor(R.color.grey));
            stateView.setText(getString(R.string.form_will_close_when_saved));
        }
    }

    /**
     * Sets the {@link WelsaZaAdapter} on the {@link RecyclerView}, or reloads it if it is already set.
     */

    public void updateUi() {
        Log.d(TAG, "___updateUI()___");
        // The adapter is reused only when it exists and the RecyclerView still holds one. After
        // the view is recreated, the new RecyclerView has no adapter, so a fresh adapter is built
        // over the same items list.
        if (adapter != null && recyclerView.getAdapter() != null) {
            Log.d(TAG, "updateUI() - reloads adapter");
            adapter.refreshAll();
        } else {
            Log.d(TAG, "updateUI() - set adapter");
            adapter = new WelsaZaAdapter(getActivity(), actions, commentsActions, items, form);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed, and the same host is kept under both interfaces.
            actions = (SnagListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditWelsaZaActions");
        }
        try {
            commentsActions = (RecordView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "WelsaZaCommentsFilesActions");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_edit_registry_form_information, container, false);

        // Setup 'Actions' button popup menu.
        editActionButton = v.findViewById(R.id.rf_edit_action_image_button);

        editActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                actions.showEditActionsPopup(view);
            }
        });


        stateView = v.findViewById(R.id.rf_edit_form_state_text_view);
        // The flags reset here, but items is rebuilt only when null, so a retained instance reuses
        // its earlier list unchanged.
        formStateAdded = false;
        generalHeaderAdded = false;
        form = actions.getRegistryDefinition();
        titleView = v.findViewById(R.id.rf_form_title_text_view);
        titleView.setText(form.getTitle());

        // Get latest form state.
        final WelsaZa currentForm = actions.getWelsaZa();
        String formState = null;

        if (currentForm != null) {
            formState = currentForm.getState();
        }

        // With no current form or no state, the state text stays as the layout left it.
        if (formState != null) {
            setStateText(formState);
        }

        // Setup recyclerView.
        recyclerView = v.findViewById(R.id.rf_edit_info_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Retaining the instance keeps items across configuration changes, which is why buildItems
        // runs only on the first creation.
        setRetainInstance(true);

        if (items == null) {
            buildItems();
        }

        updateUi();

        return v;
    }
}
