/*
 * Shows a dialog listing the colour key for the milestones of one checklist configuration.
 * newInstance stores the arguments, and onCreateDialog reads them. DialogFragment runs
 * onCreateDialog before onCreateView, so the mode and configuration id are set by the time
 * onCreateView opens the database and loadKeyItems builds the rows. The rows are fixed entries
 * plus one entry for each checklist item that has a hold enabled, each built as a colour/label map
 * for FentaRexAdapter. onStart and configuration changes size the dialog to three quarters of the
 * display.
 */
package app.fentarex;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistItem;
import app.database.RegistryDatabase;
import compat.ColorUtils;
import model2.DocumentType;

import uk.co.lantavio.android.snagmasterlite.R;

public class FentaRexFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private RegistryDatabase repository;
    private FentaRexAdapter adapter;
    private DocumentType keyMode;
    private Long configId;

    /**
     * putLong unboxes configId, so a null id throws here.
     */
    public static FentaRexFragment newInstance(Long configId, String title, DocumentType mode) {
        FentaRexFragment fragment = new FentaRexFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("checklistConfigId", configId);
        bundle.putString("fentaRexTitle", title);
        bundle.putSerializable("fentaRexMode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The map keys must match the ones FentaRexAdapter reads in onBindViewHolder.
     */
    private HashMap<String, String> buildKeyItem(String colour, String desc){
        HashMap<String, String> hm = new HashMap<>();
        hm.put("keyColour", colour);
        hm.put("keyDesc", desc);
        return hm;
    }

    /**
     * Centres the window at 75% of the display in each direction; for example, a 1080×1920 display
     * gives 810×1440. It does nothing until the dialog and its window manager exist.
     */
    private void applyDialogSize() {
        if (getDialog() == null) {
            return;
        }
        android.view.Window window = getDialog().getWindow();
        if (window != null) {
            Point size = new Point();
            if (window.getWindowManager() != null) {
                Display display = window.getWindowManager().getDefaultDisplay();
                display.getSize(size);

                int width = (int) (size.x * 0.75);
                int height = (int) (size.y * 0.75);
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    private void loadKeyItems(){

        List<Map<String, String>> data = new ArrayList<>();

        // Plan documents get an extra first row for plans that have no checklist.
        if(keyMode == DocumentType.PLAN){
            // Resource colours are ARGB ints, so toHexString turns 0xFFCC0000 into "ffcc0000". The
            // prefixed string "#ffcc0000" is a form Color.parseColor reads in the adapter.
            data.add(buildKeyItem("#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.red_tag_color)), "No Checklist"));
        }

        data.add(buildKeyItem("#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.brown_tag_color)), "Started / In Progress"));

        String configIdString = String.valueOf(configId);
        // Each item with hold enabled adds a row, in the order returned, using its own stored
        // colour string and description. Those colours must therefore already be text that
        // Color.parseColor accepts.
        List <ChecklistItem> checklistItems = repository.getChecklistItemConfigs(configIdString);
        for (ChecklistItem item : checklistItems) {
            if(item.isHoldEnabled()){
                data.add(buildKeyItem(item.getHoldColour(), item.getHoldDesc()));
            }
        }

        String desc = "Checklist Closed";
        // The closed row always comes last.
        data.add(buildKeyItem("#" + Integer.toHexString(ColorUtils.getColor(requireContext(), R.color.black_tag_color)), desc));


        // The first call creates the adapter over this new list and attaches it; later calls only
        // ask the existing adapter to redraw.
        if(adapter == null){
            this.adapter = new FentaRexAdapter(requireContext(), data);
            recyclerView.setAdapter(this.adapter);
        }else{
            this.adapter.notifyDataSetChanged();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        String title = "";
        if(getArguments() != null) {
            title = getArguments().getString("fentaRexTitle");
            // These fields stay null when no arguments were set.
            keyMode = (DocumentType) getArguments().getSerializable("fentaRexMode");
            configId = getArguments().getLong("checklistConfigId");
        }
        // With no arguments the title reads " Milestones".
        dialog.setTitle(title + " Milestones");

        if(dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_checklist_key, container, false);

        // The database must exist before loadKeyItems queries it for checklist items.
        repository = new RegistryDatabase(getActivity());

        recyclerView = fragmentView.findViewById(R.id.checklist_milestone_key_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        loadKeyItems();

        return fragmentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyDialogSize();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is in place by onStart, so sizing is applied here and again on each
        // configuration change.
        applyDialogSize();
    }

}
