/*
 * Shows the top-level checklist picker for a floor plan: a header item, then one row per ungrouped
 * checklist or per checklist group, each with its total for that plan. buildRows fetches the
 * location-enabled checklists into rows, and refreshList turns rows into adapter items; onResume
 * and each search change drive that pair. Tapping a group row opens a nested
 * ChecklistGroupFragment for that group, and tapping a checklist row hands the checklist to the
 * host activity through ContentView. While search text is present, grouping is skipped and every
 * match gets its own row.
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
import androidx.fragment.app.FragmentTransaction;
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

/**
 * It is a dialog with the purpose to let the user choose from the available checklist reports.
 */
public class RegistryFormsFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set by onAttach and cleared by onDetach; onClick calls it for single-checklist rows.
     */
    private ContentView listener;
    private String projectId;
    private DrawingPlan floorPlan;
    private RecyclerView recyclerView;

    private ChecklistAdapter adapter;

    /**
     * Rows built by buildRows. In each row, CHECKLIST_CONFIG holds either a group name String or a
     * Checklist, and COUNT holds its total. Row i here is adapter position i + 1, because of the
     * header.
     */
    private List<Map<String, Object>> rows;
    private SearchView searchView;
    private String query;
    private SessionPreferences settings;
    private RegistryFormsViewModel viewModel;

    public static RegistryFormsFragment newInstance(String projectId, DrawingPlan floorPlan) {
        RegistryFormsFragment fragment = new RegistryFormsFragment();

        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putSerializable("floorPlan", floorPlan);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one adapter item; type tells the header apart from the checklist and group rows.
     */
    private HashMap<String, Object> buildRow(Object text, int amount, String type) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("label", text);
        row.put("value", amount);
        row.put("type", type);
        return row;
    }

    /**
     * Sizes the window to 75% of the display in each direction and centres it, e.g. a 1440 x 2560
     * display gives 1080 x 1920.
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

    // Without a query, checklists that share a group are merged into one row per group
    private void buildRows(String query) {
        // Checklists that are not location-enabled are skipped entirely. The rows are built in a
        // local list, which replaces the field only once it is complete.
        List<Checklist> list = viewModel.getChecklistsByGroup(projectId, query);
        List<Map<String, Object>> rows = new ArrayList<>();
        for(int i = 0;i < list.size(); i++) {
            Checklist config = list.get(i);

            if(config.isLocationEnabled()) {
                // Totals are keyed by checklist ID, and an absent or null count becomes 0.
                Map<Long, Integer> map = viewModel.getCounts(config.getChecklistId(), floorPlan.getId());
                Integer count = 0;
                if(map.containsKey(config.getChecklistId())) {
                    count = map.get(config.getChecklistId());
                    if(count == null) {
                        count = 0;
                    }
                }

                // With any non-empty query, each matching checklist gets its own row holding the
                // Checklist, so groups are not merged while searching.
                if (query != null && query.length() > 0) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("CHECKLIST_CONFIG", config);
                    row.put("COUNT", count);
                    rows.add(row);
                }
                else if (config.getChecklistGroup() != null) {
                    String groupName = config.getChecklistGroup();
                    if (rows.size() > 0) {
                        boolean groupInList = false;
                        // Finds the existing row for this group by its name value and adds this
                        // checklist's count to it. For example, two Fire checklists with counts 2
                        // and 3 end up as one Fire row with COUNT 5.
                        for (Map<String, Object> checkListMap : rows) {
                            if (checkListMap.containsValue(groupName)) {
                                checkListMap.put("CHECKLIST_CONFIG", groupName);
                                Integer value = (Integer) checkListMap.get("COUNT");
                                checkListMap.put("COUNT", ((value != null) ? value : 0 ) + count);
                                groupInList = true;
                            }
                        }

                        // No row exists for the group yet, so a new row starts with this
                        // checklist's count.
                        if (!groupInList) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("CHECKLIST_CONFIG", groupName);
                            row.put("COUNT", count);
                            rows.add(row);
                        }
                    }
                    else {
                        // While rows is still empty, the group gets its first row directly.
                        Map<String, Object> row = new HashMap<>();
                        row.put("CHECKLIST_CONFIG", groupName);
                        row.put("COUNT", count);
                        rows.add(row);
                    }
                }
                else {
                    // A checklist without a group keeps its own row, holding the Checklist object.
                    Map<String, Object> row = new HashMap<>();
                    row.put("CHECKLIST_CONFIG", config);
                    row.put("COUNT", count);
                    rows.add(row);
                }
            }
        }
        this.rows = rows;

    }

    /**
     * Calls buildRows, then builds the adapter items: first a header labelled Checklists with
     * value -1, then one section item per row in the same order. The adapter is created on the
     * first call and only refilled afterwards.
     */
    private void refreshList(String query) {
        buildRows(query);
        // The checklist whose ID is stored in the session settings is handed to the adapter.
        Checklist nullChecklist = viewModel.getChecklist(projectId, settings.getSelectedChecklistConfigChecklistId());
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(buildRow("Checklists", -1, "header"));

        for(int i = 0; i < rows.size(); i++) {
            // Group rows pass the group name as the label, checklist rows pass the Checklist, and
            // a missing COUNT becomes 0.
            if(rows.get(i).get("CHECKLIST_CONFIG") instanceof String) {
                int value = ((Integer) rows.get(i).get("COUNT") != null  ? (Integer) rows.get(i).get("COUNT") : 0);
                list.add(buildRow(rows.get(i).get("CHECKLIST_CONFIG"), value, "checklistSection"));
            } else {
                Checklist checklist = (Checklist) rows.get(i).get("CHECKLIST_CONFIG");
                int value = ((Integer) rows.get(i).get("COUNT") != null  ? (Integer) rows.get(i).get("COUNT") : 0);
                list.add(buildRow(checklist, value, "checklistSection"));
            }
        }

        if(adapter == null) {
            adapter = new ChecklistAdapter(getActivity(), list, null, null, nullChecklist, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(list);
        }
    }

    /**
     * Adds the dialog to the child fragment manager under a fixed tag. Pending transactions run
     * first, so a dialog added by an earlier tap is already findable; this stops rapid taps from
     * opening two group dialogs.
     */
    private void openFragment(DialogFragment fragment) {
        getChildFragmentManager().executePendingTransactions();
        String tag = "ViewChecklistGroupAvailableOnPlanListFragment";
        if(getChildFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(fragment, tag);
            ft.commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is fixed, and clearing the dim flag leaves the screen behind undarkened.
        dialog.setTitle("Checklist");
        if(dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ContentView, or attaching fails with a
        // ClassCastException.
        if (context instanceof ContentView) {
            listener = (ContentView) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RegistryFormsPlanActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_forms, container, false);
        settings = new SessionPreferences(getActivity());
        recyclerView = view.findViewById(R.id.registry_forms_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        RegistryFormsViewModelFactory factory = ViewModelFactories.provideRegistryFormsViewModelFactory(getActivity());
        // The view model is scoped to this fragment and comes from the same factory that
        // ChecklistGroupFragment uses.
        viewModel = new ViewModelProvider(this, factory).get(RegistryFormsViewModel.class);

        if(getArguments() != null) {
            floorPlan = (DrawingPlan) getArguments().getSerializable("floorPlan");
            projectId = getArguments().getString("projectId");
        }
        searchView = view.findViewById(R.id.registry_search_view);
        query = searchView.getQuery().toString();
        // Each text change stores the query and rebuilds the list. Submit returns false, which
        // leaves the submit to the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                refreshList(s);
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
            // The first adapter item is the header
            int position = recyclerView.getLayoutManager().getPosition(v) - 1;
            // A group row holds a String and opens the group dialog for that name; a checklist row
            // holds a Checklist and goes straight to the host.
            if(rows.get(position).get("CHECKLIST_CONFIG") instanceof String) {
                String groupName = (String) rows.get(position).get("CHECKLIST_CONFIG");
                openFragment(ChecklistGroupFragment.newInstance(projectId, floorPlan, groupName));
            } else {
                listener.openChecklist((Checklist) rows.get(position).get("CHECKLIST_CONFIG"));
            }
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
        // Rebuilding on every resume refetches the totals each time the dialog returns to the
        // foreground.
        query = searchView.getQuery().toString();

        refreshList(query);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart, once the dialog window exists, and again on each
        // configuration change.
        adjustDialogSize();
    }
}
