/*
 * Shows, in a dialog, the location-enabled checklists of one checklist group, each with a total
 * for the given floor plan, and filters them by the search text. onCreateView reads the project
 * and floor plan arguments and creates the view model and settings. onResume and every search
 * change then call loadChecklists, which rebuilds the adapter rows and the parallel checklists
 * list. A tap maps the row's adapter position back into that list and hands the checklist to the
 * host activity through its ContentView callback.
 */
package app.checklist;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.injection.ViewModelFactories;
import app.listeners.ContentView;
import app.checklist.model.Checklist;
import app.prefs.SessionPreferences;
import app.snag.attachment.ChecklistAdapter;
import model2.DrawingPlan;
import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistGroupFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity callback, set in onAttach and cleared in onDetach; onClick uses it to open the
     * chosen checklist.
     */
    private ContentView listener;
    private String projectId;
    private DrawingPlan floorPlan;
    private String checklistGroup;
    private RecyclerView recyclerView;
    /**
     * Holds the checklists in the same order as the adapter rows, with no header row, so an
     * adapter position is also an index into this list.
     */
    private List<Checklist> checklists;

    private ChecklistAdapter adapter;
    private SearchView searchView;
    private String query;
    private SessionPreferences settings;
    private RegistryFormsViewModel viewModel;

    /**
     * Packs the project ID, the floor plan (Serializable, as the Bundle requires) and the group
     * name into the arguments, which are kept when the fragment is recreated.
     */
    public static ChecklistGroupFragment newInstance(String projectId, DrawingPlan floorPlan, String checklistGroup) {
        ChecklistGroupFragment fragment = new ChecklistGroupFragment();

        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putSerializable("floorPlan", floorPlan);
        args.putString("checklistGroup",checklistGroup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one adapter item: the label holds the Checklist object itself, the value holds its
     * count, and the type is always the section type.
     */
    private HashMap<String, Object> buildChecklistRow(Object text, int amount) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("label", text);
        row.put("value", amount);
        row.put("type", "checklistSection");
        return row;
    }

    /**
     * Sizes the window to three quarters of the display in each direction and centres it, e.g. a
     * 1080 x 1920 display gives 810 x 1440; it does nothing while no dialog or window exists.
     */
    private void adjustDialogSize() {
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if(window != null) {
                Point size = new Point();
                if(window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Rebuilds the rows for the given query. Checklists that are not location-enabled are dropped
     * from both the rows and the checklists list, which keeps the two aligned. It needs
     * onCreateView to have set viewModel, settings and floorPlan first.
     */
    private void loadChecklists(String query) {
        // Looks up the checklist whose ID is stored in the session settings and passes it to the
        // adapter.
        Checklist nullChecklist = viewModel.getChecklist(projectId, settings.getSelectedChecklistConfigChecklistId());
        List<Map<String, Object>> list = new ArrayList<>();
        checklists = new ArrayList<>();
        List<Checklist> configuredChecklists;
        configuredChecklists = viewModel.searchChecklists(projectId, checklistGroup, query);

        for(int i = 0;i < configuredChecklists.size(); i++) {
            Checklist config = configuredChecklists.get(i);
            // The totals map is keyed by checklist ID, and a missing key or a null value counts as
            // 0. For example, {12=4} gives 4 for checklist 12 and 0 for any other checklist.
            Map<Long, Integer> map = viewModel.getCounts(config.getChecklistId(), floorPlan.getId());
            Integer count = 0;
            if(map.containsKey(config.getChecklistId())) {
                count = map.get(config.getChecklistId());
                if(count == null) {
                    count = 0;
                }
            }
            if(config.isLocationEnabled()) {
                list.add(buildChecklistRow(config,count));
                checklists.add(config);
            }
        }

        // The adapter is created on the first load only; later loads just swap its items, so the
        // RecyclerView keeps the same adapter.
        if(adapter == null) {
            adapter = new ChecklistAdapter(getActivity(), list, null, null, nullChecklist, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(list);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The group name from the arguments becomes the title, so the arguments are read here as
        // well as in onCreateView.
        if(getArguments() != null) {
            checklistGroup = getArguments().getString("checklistGroup");
        }

        dialog.setTitle(checklistGroup);

        if(dialog.getWindow() != null) {
            // Clearing the dim flag leaves the screen behind the dialog undarkened.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ContentView; any other context fails at attach time
        // with a ClassCastException.
        if (context instanceof ContentView) {
            listener = (ContentView) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RegistryFormsPlanActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_forms_checklist_group, container, false);
        settings = new SessionPreferences(getActivity());
        recyclerView = view.findViewById(R.id.registry_forms_checklist_group_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        RegistryFormsViewModelFactory factory = ViewModelFactories.provideRegistryFormsViewModelFactory(getActivity());
        // The view model is scoped to this fragment and built by the shared factory with its
        // repositories.
        viewModel = new ViewModelProvider(this, factory).get(RegistryFormsViewModel.class);
        if(getArguments() != null) {
            floorPlan = (DrawingPlan) getArguments().getSerializable("floorPlan");
            projectId = getArguments().getString("projectId");
        }
        searchView = view.findViewById(R.id.registry_forms_checklist_group_search_view);
        query = searchView.getQuery().toString();
        // Each keystroke stores the query and reloads the list. Submit returns false, which leaves
        // the submit to the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                loadChecklists(s);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if(recyclerView.getLayoutManager() != null) {
            // The tapped view's adapter position is used directly as an index into checklists,
            // because this list has no header row.
            int position = recyclerView.getLayoutManager().getPosition(v);
            Checklist checklist = checklists.get(position);
            listener.openChecklist(checklist);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the search text and reloading on every resume refetches the totals whenever
        // the dialog returns to the foreground.
        query = searchView.getQuery().toString();

        loadChecklists(query);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart because the dialog window exists by then;
        // onConfigurationChanged repeats it for the new display size.
        adjustDialogSize();
    }
}
