/*
 * Hosts the add/edit NCR form and feeds it to AddNcrAdapter. onAttach takes InspectionView and
 * ItemListView from the host context. loadItems builds a flat list of header rows, each followed
 * by its field row, from the callbacks' current values. loadItems runs after activity creation, on
 * every resume and after an OK activity result, so the form is rebuilt from current state each
 * time. The first call attaches the adapter to the RecyclerView and later calls swap the list
 * through setItems, so onCreateView must have run first.
 */
package app.ncr.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import app.listeners.InspectionView;
import app.listeners.ItemListView;
import uk.co.lantavio.android.snagmasterlite.R;

public class AddNcrFragment extends Fragment {
    
    private InspectionView callbacks;
    private ItemListView fileCallbacks;

    private RecyclerView recyclerView;
    private AddNcrAdapter adapter;

    public AddNcrFragment(){}

    public static AddNcrFragment newInstance(){
        return new AddNcrFragment();
    }

    /**
     * Also builds the pinpoint, images and gps rows with a null label, since those rows only need
     * their type.
     */
    private HashMap<String, Object> makeHeaderItem(String title, String type){
        HashMap<String, Object> opt = new HashMap<>();
        opt.put("label", title);
        opt.put("type", type);
        return opt;
    }

    /**
     * The location row is built with a null sectionType; the adapter binds it by type alone.
     */
    private HashMap<String, Object> makeSectionItem(String title, String sectionType, String type){
        HashMap<String, Object> opt = new HashMap<>();
        opt.put("label", title);
        opt.put("sectionType", sectionType);
        opt.put("type", type);
        return opt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume runs after this and calls loadItems again; that second call goes through
        // setItems.
        loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the form as it is.
        if (resultCode != Activity.RESULT_OK) return;
        if(requestCode == 0) {
            // Request code 0 returns the chosen subcontractor id under "snagmaster.TEXT"; it is
            // stored as managed-by before the reload so the row shows it.
            String subcontractorId = data.getStringExtra("snagmaster.TEXT");
            callbacks.setManagedBy(subcontractorId);
        }

        loadItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces, or attaching the fragment throws.
        if (context instanceof InspectionView){
            callbacks = (InspectionView) context;
        } else throw new RuntimeException(context.toString() + " must implement AddNcrActions");

        if (context instanceof ItemListView){
            fileCallbacks = (ItemListView) context;
        }
        else throw new RuntimeException(context.toString() + " must implement NcrFilesActions");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_ncr, container, false);

        // RECYCLER VIEW
        recyclerView = v.findViewById(R.id.ncr_add_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only callbacks is cleared; onPause, onResume and loadItems dereference it, so they must
        // not run after detach.
        callbacks = null;
    }

    @Override
    public void onPause() {
        callbacks.onScreenPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title follows the live editing state each time the screen resumes.
        if (callbacks.isEditing()) { // editing ncr
            callbacks.setScreenTitle("Edit Ncr");
        }
        else { // adding ncr
            callbacks.setScreenTitle("Add Ncr");
        }
        
        callbacks.onScreenResumed();
        loadItems();
    }

    /**
     * List order is row order. Seven header/field pairs come first, then the optional pinpoint
     * pair, images and GPS. That gives 18 maps with pinpoint disabled and 20 with it enabled.
     */
    public void loadItems(){
        List<Map<String, Object>> items = new ArrayList<>();

        items.add(makeHeaderItem("NCR Location", "header"));
        items.add(makeSectionItem(callbacks.getLocationName(), null, "location"));

        items.add(makeHeaderItem("MANAGED BY", "header"));
        items.add(makeSectionItem(callbacks.getManagedBy(), "managedBy", "section"));

        items.add(makeHeaderItem("Title", "header"));
        items.add(makeSectionItem(callbacks.getNcrTitle(),"title", "section"));

        items.add(makeHeaderItem("CATEGORY", "header"));
        items.add(makeSectionItem(callbacks.getSyveLix(), "category", "section"));

        items.add(makeHeaderItem("RAISED AGAINST", "header"));
        items.add(makeSectionItem(callbacks.getRaisedAgainst(), "raisedAgainst", "section"));

        items.add(makeHeaderItem("TARGET DATE", "header"));
        items.add(makeSectionItem(callbacks.getTargetDate(), "targetDate", "section"));

        items.add(makeHeaderItem("DETAILS", "header"));
        items.add(makeSectionItem(callbacks.getDetails(), "details", "section"));

        if (callbacks.isPlanPinpointEnabled()) {
            items.add(makeHeaderItem("PLAN PINPOINT", "header"));
            items.add(makeHeaderItem(null, "pinpoint"));
        }

        items.add(makeHeaderItem("IMAGES", "header"));
        items.add(makeHeaderItem(null, "images"));

        items.add(makeHeaderItem("GPS LOCATION", "header"));
        items.add(makeHeaderItem(null, "gps"));

        // A fresh view has no adapter yet, so the existing adapter is reused, or one is created,
        // and attached. When one is reused, it keeps the flags it read when it was built.
        if (recyclerView.getAdapter() == null) {
            if (adapter == null){
                adapter = new AddNcrAdapter(getActivity(), callbacks, fileCallbacks, items);
            }
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }
}
