package app.welsaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ReportListener;
import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;

/**
 * Shows the form's details and GPS status as a list of rows of label, value and type, built from
 * values the host activity supplies.
 */
public class WelsaZaDetailsFragment extends Fragment {

    private RecyclerView recyclerView; // RecyclerView to display the list of form details
    private WelsaZaAdapter adapter; // Adapter to bind data to the RecyclerView
    private ReportListener listener; // Listener to handle interactions with the parent activity
    private List<Map<String, String>> items; // List to hold form data (labels, values, and types)

    /**
     * Helper method to create a row item for the adapter.
     *
     * @param label The label for the row.
     * @param value The value to display in the row.
     * @param type  The type of the row (e.g., header or section).
     * @return A HashMap representing a row in the list.
     */
    private HashMap<String, String> createRow(String label, String value, String type) {
        // The keys "label", "value" and "type" are the ones WelsaZaAdapter reads.
        HashMap<String, String> row = new HashMap<>(); // Create a new HashMap for the row
        row.put("label", label); // Add the label
        row.put("value", value); // Add the value
        row.put("type", type); // Add the type
        return row; // Return the row
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Ensure that the host activity implements ReportListener
        try {
            // The host activity supplies every value shown, so a host without ReportListener fails
            // at attach time with a clear message.
            listener = (ReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewDalroTraFormActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        View view = inflater.inflate(R.layout.fragment_registry_form_details, container, false);

        // Initialize SessionPreferences and RegistryDatabase classes
        SessionPreferences sessionPreferences = new SessionPreferences(getContext());
        RegistryDatabase registryDatabase = new RegistryDatabase(getContext());

        // Set up the RecyclerView
        recyclerView = view.findViewById(R.id.form_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // Use a linear layout manager

        populateItems(); // Populate the list of form details

        return view; // Return the root view of the fragment
    }

    /**
     * Rebuilds every row from the listener; it can be called again to refresh what is shown.
     */
    public void populateItems() {
        items = new ArrayList<>(); // Initialize the items list

        // Add form details headers and values to the list
        items.add(createRow("Form Details", null, "header")); // Header for form details
        items.add(createRow("Form ID", listener.getFormId(), "section")); // Row for form ID
        items.add(createRow("Registry Name", listener.getRegistryName(), "section")); // Row for registry name
        items.add(createRow("Status", listener.getStatus(), "section")); // Row for status
        items.add(createRow("Created By (When)", listener.getCreatedByWhen(), "section")); // Row for created info
        items.add(createRow("Current Editor", listener.getCurrentEditor(), "section")); // Row for current editor

        // Add GPS location section
        items.add(createRow("GPS Location", null, "header")); // Header for GPS location
        // The GPS row has no label or value because the adapter fills it from its GPS flag.
        items.add(createRow(null, null, "gpsLocation")); // Row for GPS location content

        // Check if the adapter is already initialized; if not, create a new one
        if (adapter == null) {
            adapter = new WelsaZaAdapter(getContext(), listener, items); // Create adapter with items
            recyclerView.setAdapter(adapter); // Set the adapter for the RecyclerView
        } else {
            adapter.setItems(items); // Update the adapter with new items
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter); // Attach the adapter to a newly created RecyclerView
            }
        }
    }
}
