/*
 * Shows a read-only summary of a registry form. It builds a list of row maps from the
 * ExportListener getters and hands the list to RegistryDetailsAdapter, which draws headers,
 * label/value rows and a GPS row. populateRows is public and can be called again to rebuild the
 * rows; it reuses the existing adapter. It needs the recycler view, so it only works once
 * onCreateView has run.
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

import uk.co.lantavio.android.snagmasterlite.R;

import app.database.RegistryDatabase;
import app.listeners.ExportListener;
import app.prefs.SessionPreferences;

public class RegistryDetailsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RegistryDetailsAdapter adapter;
    /**
     * Rebuilt as a new list on every populateRows call.
     */
    private List<Map<String,String>> rows;

    /**
     * Host activity, cast in onAttach; it supplies every value shown.
     */
    private ExportListener      actions;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            actions = (ExportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewWelsaZaActions");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registry_form_details, container, false);

        SessionPreferences   prefs  = new SessionPreferences(getActivity());
        RegistryDatabase     regDb  = new RegistryDatabase(getActivity());

        recyclerView = view.findViewById(R.id.form_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        populateRows();

        return view;
    }


    /**
     * The keys "label", "value" and "type" must match the ones RegistryDetailsAdapter reads.
     */
    private HashMap<String, String> createRow(String label, String text, String type) {
        HashMap<String, String> row = new HashMap<>();
        row.put("label",label);
        row.put("value",text);
        row.put("type",type);
        return row;
    }


    public void populateRows(){

        // "section" is neither "header" nor "gpsLocation", so the adapter draws these rows as
        // label/value rows.
        String sectiontype = "section";

        rows = new ArrayList<>();

        // A header row's value is null because the adapter binds only its label.
        rows.add(createRow("Form Details", null, "header"));

        rows.add(createRow("Form ID",
                actions.getFormId(),
                sectiontype));

        rows.add(createRow("Registry Name",
                actions.getRegistryName(),
                sectiontype));

        rows.add(createRow("Status",
                actions.getFormStatus(),
                sectiontype));

        rows.add(createRow("Created By (When)",
                actions.getCreatedBy(),
                sectiontype));

        rows.add(createRow("Current Editor",
                actions.getCurrentEditor(),
                sectiontype));

        rows.add(createRow("GPS Location", null, "header"));
        // Add a sentinel row so we can detect the position that is GPS within the adapter.
        rows.add(createRow(null,null,"gpsLocation"));

        // The first call creates the adapter. Later calls pass the new list to replaceItems, which
        // empties the previous list and notifies the view to redraw.
        if(this.adapter == null) {
            adapter = new RegistryDetailsAdapter(getActivity(), actions, rows);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.replaceItems(rows);
            // Reattaches the adapter when the view has been recreated, because onCreateView builds
            // a new RecyclerView with no adapter while this fragment keeps the old adapter field.
            if(recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

}
