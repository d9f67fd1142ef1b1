/*
 * Lays out one NCR as a single vertical RecyclerView of fixed sections: a title header, a details
 * table, three text sections, a comments list and a photos/files list, each after its own header.
 * The hosting context supplies all data: onAttach requires it to implement DetailsListener,
 * ItemListView and AssetView, and those callbacks feed the NcrDetailsAdapter that renders the
 * rows. Rows are built by loadRows, which needs both the view from onCreateView and an attached
 * host.
 */
package app.ncr.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listeners.AssetView;

import app.listeners.DetailsListener;

import app.listeners.ItemListView;

import app.ncr2.Ncr;

import uk.co.lantavio.android.snagmasterlite.R;

public class NcrAddFragment extends Fragment {

    private RecyclerView recyclerView;
    private NcrDetailsAdapter adapter;
    private DetailsListener ncrActions;
    private AssetView commentActions;
    private ItemListView fileActions;


    public static NcrAddFragment newInstance() {
        return new NcrAddFragment();
    }

    /**
     * Plain row: "label" holds display text, or null for the list sections, and "type" selects the
     * view type in NcrDetailsAdapter.
     */
    private HashMap<String, Object> createRow(String label, String type) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("label", label);
        row.put("type", type);
        return row;
    }

    /**
     * Section row: "label" holds the Ncr itself rather than text, and "sectionType" names which
     * part of it to show; NcrDetailsAdapter casts these keys back to Ncr and String.
     */
    private Map<String, Object> createSectionRow(Ncr label, String section, String type) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("label", label);
        row.put("sectionType",section );
        row.put("type", type);
        return row;
    }

    public NcrAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The checks run in order and the first interface the host lacks throws a RuntimeException
        // naming the host, so the fragment cannot attach to a host missing any of the three.
        if (context instanceof DetailsListener) {
            ncrActions =  (DetailsListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ViewNcrActions");
        }

        if (context instanceof ItemListView) {
            fileActions = (ItemListView) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement NcrFilesActions");
        }

        if (context instanceof AssetView) {
            commentActions = (AssetView) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement NcrCommentsActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_ncr, container, false);

        recyclerView = view.findViewById(R.id.ncr_add_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.requireContext(), DividerItemDecoration.VERTICAL));
        // Runs after the layout manager is set because loadRows dereferences recyclerView.
        loadRows();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ncrActions = null;
    }

    /**
     * Builds twelve rows in display order: six headers, each followed by one content row. It reads
     * ncrActions, so it must run between onAttach and onDetach, and recyclerView, so only after
     * onCreateView.
     */
    public void loadRows() {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        Ncr ncr = ncrActions.getNcr();

        rows.add(createRow(ncrActions.getHeaderTitle(), "header"));
        rows.add(createSectionRow(ncr, "ncrDetails", "sectionTable"));
        rows.add(createRow("DETAILS", "header"));
        rows.add(createSectionRow(ncr, "details", "sectionText"));
        rows.add(createRow("CORRECTIONS", "header"));
        rows.add(createSectionRow(ncr, "corrections", "sectionText"));
        rows.add(createRow("AGREED CORRECTIVE ACTION", "header"));
        rows.add(createSectionRow(ncr, "agreedCorrectiveAction", "sectionText"));
        rows.add(createRow("COMMENTS", "header"));
        rows.add(createRow(null, "comments"));
        rows.add(createRow("PHOTOS & FILES", "header"));
        rows.add(createRow(null, "images"));

        // On a view with no adapter yet, attaches the adapter, which is created once per fragment
        // instance and reused for later views; further calls on the same view pass the fresh rows
        // to setRows.
        if (recyclerView.getAdapter() == null) {
            if (adapter == null) {
                adapter = new NcrDetailsAdapter(getActivity(), ncr, ncrActions, commentActions, fileActions, rows);
            }
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setRows(rows);
        }
    }
}
