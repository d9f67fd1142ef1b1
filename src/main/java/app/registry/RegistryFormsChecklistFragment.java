/*
 * Dialog listing the complete registry items of one registry group on one drawing plan, each with
 * a count, filtered live by a search box. onCreateDialog reads the arguments from newInstance, and
 * onCreateView builds the list, preferences and view model. onResume and each change to the search
 * text call updateUI, which rebuilds the rows from view-model lookups and hands them to a
 * ChecklistAdapter. A clicked row's position indexes visibleItems, and the matching RegistryItem
 * goes to the hosting activity, which must implement ContentView. onStart and configuration
 * changes size the window to three quarters of the display.
 */
package app.registry;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.annotation.NonNull;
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
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import app.form2.ProjectForm;
import app.snag.attachment.ChecklistAdapter;
import model2.DrawingPlan;
import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryFormsChecklistFragment extends DialogFragment implements View.OnClickListener {

    private SessionPreferences preferences;
    private String registryGroup;
    private DrawingPlan floorPlan;

    private RegistryDefinition registryConfig;
    private ProjectForm sectionConfig;

    private String projectId;

    private RecyclerView recyclerView;
    private ChecklistAdapter adapter;
    /**
     * Kept in the same order as the item maps given to the adapter, so a row position in onClick
     * selects the matching item; each updateUI call replaces it.
     */
    private List<RegistryItem> visibleItems;
    private RegistryViewModel viewModel;
    private ContentView planListener;
    private SearchView searchView;
    /**
     * Latest search text; onResume drives updateUI with it so the filter is reapplied after a
     * pause.
     */
    private String query;

    public static RegistryFormsChecklistFragment newInstance(
            String projectId,
            DrawingPlan plan,
            String registryGroup) {
        RegistryFormsChecklistFragment fragment = new RegistryFormsChecklistFragment();
        Bundle extras = new Bundle();
        extras.putString("projectId", projectId);
        extras.putSerializable("floorPlan", plan);
        extras.putString("registryGroup", registryGroup);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Row model for ChecklistAdapter: the RegistryItem itself under "label", its count under
     * "value", and a fixed "registrySection" type.
     */
    private HashMap<String, Object> buildItemMap(Object item, int value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", item);
        map.put("value", value);
        map.put("type", "registrySection");
        return map;
    }

    private void resizeDialog() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        Point size = new Point();
        if (window.getWindowManager() != null) {
            window.getWindowManager().getDefaultDisplay().getSize(size);
            // Example: a 1080 by 1920 display gives an 810 by 1440 window; the int cast truncates,
            // so a width of 1081 also gives 810.
            window.setLayout(
                    (int) (size.x * 0.75),
                    (int) (size.y * 0.75));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void updateUI(String gateway) {
        // Loads whichever configuration the session has selected, with registry first; if neither
        // id is set, both fields keep their earlier values, which may be null.
        if (preferences.getSelectedRegistryId() != null) {
            registryConfig = viewModel.getSiteSettings(preferences.getSelectedRegistryId());
        } else if (preferences.getSelectedDalroTraId() != null) {
            sectionConfig = viewModel.getSummary(projectId, preferences.getSelectedDalroTraId());
        }
        List<Map<String, Object>> itemMap = new ArrayList<>();
        visibleItems = new ArrayList<>();
        List<RegistryItem> registryItems = viewModel.getRegistryConfigs(projectId,
                registryGroup,
                gateway);
        Log.d("ViewFormsGroupWithTags", "updateUI: registriesConfigs.size() = " + registryItems.size());
        // Three count maps keyed by registry item id, all limited to the session's selected
        // status: remote counts for this plan, local counts for this project and plan, and local
        // counts across the whole project.
        Map<Long, Integer> countsByPlan = viewModel.getRemoteCounts(
                floorPlan.getPlanId(),
                preferences.getSelectedStatus());
        Map<Long, Integer> countsByPlanAndLocation = viewModel.getLocalCountsForProject(
                projectId,
                floorPlan.getPlanId(),
                preferences.getSelectedStatus());
        Map<Long, Integer> countsByProject = viewModel.getLocalCounts(
                projectId,
                preferences.getSelectedStatus());
        for (RegistryItem registryItem : registryItems) {
            int count = 0;
            // Items not from the cache take their count from the remote per-plan map, and cached
            // items take theirs from the local per-plan map; a missing or null entry leaves 0.
            // Example: a non-cached item with id 7 and countsByPlan {7: 3} shows 3.
            if (!registryItem.isFromCache() && countsByPlan.containsKey(registryItem.getId())) {
                Integer value = countsByPlan.get(registryItem.getId());
                if (value != null) {
                    count = value;
                }
            } else if (registryItem.isFromCache() && countsByPlanAndLocation.containsKey(registryItem.getId())) {
                Integer value = countsByPlanAndLocation.get(registryItem.getId());
                if (value != null) {
                    count = value;
                }
            }
            // Project-wide count, used only to decide whether the row is hidden, never shown.
            int countRepeatModeOn = 0;
            if (countsByProject.containsKey(registryItem.getId())) {
                Integer value = countsByProject.get(registryItem.getId());
                if (value != null) {
                    countRepeatModeOn = value;
                }
            }
            // For role-three users, an item with no matches on this plan and none in the project
            // is dropped; other users still see rows with a zero count.
            if (preferences.isRoleThree()
                    && count == 0
                    && countRepeatModeOn == 0) {
                continue;
            }
            // Incomplete items are left out whatever the role.
            if (!registryItem.isComplete()) {
                continue;
            }
            itemMap.add(buildItemMap(registryItem, count));
            visibleItems.add(registryItem);
        }
        // The adapter is built on the first pass with the configurations loaded then; later passes
        // send only new item maps.
        if (adapter == null) {
            adapter = new ChecklistAdapter(getContext(),
                    itemMap,
                    registryConfig,
                    sectionConfig,
                    null,
                    this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(itemMap);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dialog = super.onCreateDialog(savedInstance);
        if (getArguments() != null) {
            // floorPlan and projectId set here are what updateUI queries with.
            registryGroup = getArguments().getString("registryGroup");
            floorPlan = (DrawingPlan) getArguments().getSerializable("floorPlan");
            projectId = getArguments().getString("projectId");
        }
        dialog.setTitle(registryGroup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked at attach time, so onClick can call planListener without a type check.
        if (context instanceof ContentView) {
            planListener = (ContentView) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RegistryFormsPlanActions");
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_forms_checklist_group,
                container,
                false);
        preferences = new SessionPreferences(getContext());
        recyclerView = view.findViewById(R.id.registry_forms_checklist_group_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL));
        RegistryViewModelFactory viewModelFactory = ViewModelFactories.createNoteViewModel(getContext());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(RegistryViewModel.class);
        searchView = view.findViewById(R.id.registry_forms_checklist_group_search_view);
        // Seeds query with any text the search view already holds.
        query = searchView.getQuery().toString();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String gateway) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String gateway) {
                // Each keystroke reruns every lookup and the filtering; returning true marks the
                // change as handled.
                query = gateway;
                updateUI(gateway);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        planListener = null;
    }

    @Override
    public void onClick(View view) {
        if (recyclerView.getLayoutManager() != null) {
            // The layout manager gives the clicked item view's adapter position, which indexes
            // visibleItems because both lists were built in the same order.
            int position = recyclerView.getLayoutManager().getPosition(view);
            planListener.onRegistryItemSelected(visibleItems.get(position));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the search text so the rows reflect the current filter each time the dialog
        // returns to the foreground.
        query = searchView.getQuery().toString();
        updateUI(query);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs both here and on configuration change, since rotation changes the display
        // size.
        resizeDialog();
    }

}
