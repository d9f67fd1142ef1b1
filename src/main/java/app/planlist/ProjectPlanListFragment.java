/*
 * Shows a dialog listing the plans of one plan group with per-list badge counts, narrowed by the
 * session's stored filter settings and by live search text. onAttach captures the host as
 * ChecklistPresenter; onCreateDialog and onCreateView restore the plan group and project id or ask
 * the host for the group, and onCreateView builds the view model and views. Each resume or search
 * change rebuilds the whole adapter: buildAdapter loads the project, the rows and four count maps,
 * optionally trims rows, and picks a view mode. Choosing a plan dismisses this dialog and up to
 * three ancestor dialogs, then asks the host to open the plan.
 */
package app.planlist;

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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.injection.ViewModelFactories;
import app.listeners.ChecklistPresenter;
import app.lists.ProjectOptionsFragment;
import app.planlist3.PlanListFragment;
import app.prefs.SessionPreferences;
import app.project.ProjectChooserFragment;
import app.util.AppLog;
import app.util.DateUtils;
import app.util.FilterLabels;
import model2.DrawingPlan;
import model2.Project;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Implements ProjectPlanListActions so the adapter can report row clicks back here.
 */
public class ProjectPlanListFragment extends DialogFragment implements ProjectPlanListActions {

    private static final String TAG = ProjectPlanListFragment.class.getSimpleName();


    /**
     * Returns null when no current plan id is stored, which the adapter treats as no selection;
     * needs filterSettings and viewModel, so it works only after onCreateView.
     */
    private DrawingPlan getSelectedFloorplan() {
        if (filterSettings.getCurrentPlanId() != null) {
            return viewModel.getFloorplan(filterSettings.getCurrentPlanId());
        }

        return null;
    }



    /**
     * Keys for the saved-state bundle; newInstance stores its argument under a separate key.
     */
    private static final String PLAN_GROUP = "PLAN_GROUP";
    private static final String PROJECT_ID = "PROJECT_ID";
    /**
     * Set in onAttach and cleared in onDetach; a call through it outside that window throws
     * NullPointerException.
     */
    private ChecklistPresenter actions;
    private ProjectPlanViewModel viewModel;
    private String planGroup;
    /**
     * Filled from saved state or, in buildAdapter, from the projectId argument; refreshDateFilter
     * and onPlanSelected read it afterwards.
     */
    private String projectId;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Current search text, passed to the plan list query on every rebuild.
     */
    private String searchQuery;
    private SessionPreferences filterSettings;
    private TextView filterBar;


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // onCreateDialog runs before onCreateView, so the group is resolved here as well for the
        // title; onCreateView repeats the same lookup.
        if (savedInstanceState != null) {
            planGroup = savedInstanceState.getString(PLAN_GROUP);
            projectId = savedInstanceState.getString(PROJECT_ID);
        } else {
            // Depends on actions, which onAttach sets before the dialog is created.
            planGroup = actions.getPlanGroup();
        }

        dialog.setTitle(planGroup);

        // Remove the dimmed background behind the dialog
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }




    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast fails here, at attach time, if the host does not implement
            // ChecklistPresenter, rather than at first use.
            actions = (ChecklistPresenter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ProjectPlanListActions");
        }
    }


    @Override
    public void onPlanSelected(DrawingPlan plan) {

       dismiss();  // dismiss this dialog and the parent dialogs that opened it

        // The casts assume nesting as PlanListFragment, then ProjectOptionsFragment, then
        // ProjectChooserFragment; an ancestor of another type throws ClassCastException, while a
        // missing one just ends the chain.
        PlanListFragment parentFragment = ((PlanListFragment) getParentFragment());
        if (parentFragment != null) {

            parentFragment.dismiss();

            ProjectOptionsFragment projectOptionsFragment  = (ProjectOptionsFragment) parentFragment.getParentFragment();
            if ( projectOptionsFragment != null) {
                projectOptionsFragment.dismiss();

                ProjectChooserFragment projectChooserFragment = (ProjectChooserFragment) projectOptionsFragment.getParentFragment();
                if (projectChooserFragment != null) {
                    projectChooserFragment.dismiss();
                }
            }

        }

        // projectId is the value resolved by the most recent buildAdapter call.
        actions.openPlan(projectId, plan, false);
    }


    /**
     * "Filters" and "Date Filter" are the texts meaning no filter; both arguments must be
     * non-null. The bar hides only when both match; otherwise it shows the non-matching parts,
     * e.g. ("Package A", "Date Filter") gives "Filter is On: Package A".
     */
    public void setFilterLabel(String text, String text2) {


        if (text.equals("Filters") && text2.equals("Date Filter")) {

            filterBar.setVisibility(View.GONE);

        } else {
            filterBar.setVisibility(View.VISIBLE);

            if (!text.equals("Filters") && !text2.equals("Date Filter")) {

                filterBar.setText("Filter is On: " + text + " / " + text2);
            } else if (!text.equals("Filters") && text2.equals("Date Filter")) {

                filterBar.setText("Filter is On: " + text);
            } else if (text.equals("Filters") && !text2.equals("Date Filter")) {

                filterBar.setText("Filter is On: " + text2);
            }

        }


    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // Created before anything reads it; getSelectedFloorplan, onStart and onResume all depend
        // on it.
        filterSettings = new SessionPreferences(getActivity());

        if (savedInstanceState != null) {
            planGroup = savedInstanceState.getString(PLAN_GROUP);
            projectId = savedInstanceState.getString(PROJECT_ID);
        } else {
            planGroup = actions.getPlanGroup();
        }


        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        ProjectPlanViewModelFactory factory = ViewModelFactories.createLoginViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory).get(ProjectPlanViewModel.class);


        View view = inflater.inflate(R.layout.fragment_project_plan_list_2, container, false);

        searchView = view.findViewById(R.id.project_plan_search_view);
        searchQuery = searchView.getQuery().toString();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke rebuilds the adapter and reruns all the view model queries.
                searchQuery = s;

                refreshList();
                return true;
            }
        });


        filterBar = view.findViewById(R.id.fragment_filtering_list_filter_bar);


        Switch filterSwitch = view.findViewById(R.id.switch_filter_on_active_tab);
        filterSwitch.setVisibility(View.GONE);


        recyclerView = view.findViewById(R.id.fragment_project_plan_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // vertical divider between list items
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), 1));

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is no longer referenced once detached.
        actions = null;
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onStart, this resizes on any device, not only tablets.
        adjustDialogSize();
    }



    @Override
    public void onResume() {
        super.onResume();

        // Re-read so the list matches whatever the search box holds when the dialog returns.
        searchQuery = searchView.getQuery().toString();

        // refreshList runs first because buildAdapter fills projectId from the arguments, and
        // refreshDateFilter then passes that id on.
        refreshList();
        refreshDateFilter();



    }


    private void refreshDateFilter() {

        // Summarises every stored filter into one label; the second label is always the "Date
        // Filter" text, so only this summary can appear in the bar.
        String datefilter = FilterLabels.buildFilterSummary(requireContext(),
                projectId,
                filterSettings.getSelectedOriginator(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                filterSettings.getSelectedCategory(),
                filterSettings.isClientItems(),
                filterSettings.getSelectedCategory2(),
                filterSettings.isReadyToComplete(),
                filterSettings.getSelectedChecklistHoldPoint(),
                filterSettings.getSelectedStatus(),
                filterSettings.getMinDays(),
                filterSettings.getMaxDays(),
                filterSettings.getSelectedNcrStatus(),
                filterSettings.isChecklistNorbenixOnly(),
                filterSettings.getSelectedChecklistNorbenixOnlyChecklistName(),
                filterSettings.getChecklistNorbenixOnlyChecklistId());

        // Show the active filters in the filter bar
        setFilterLabel(datefilter, "Date Filter");

    }



    private void refreshList() {
        // A new adapter each time rather than notifying the old one, since the adapter's data is
        // fixed at construction.
        recyclerView.setAdapter(buildAdapter());
    }

    private ProjectPlanAdapter buildAdapter() {

        // A projectId argument, when present, replaces any value restored from saved state.
        if (getArguments() != null && getArguments().getString("projectId") != null) {
            projectId = getArguments().getString("projectId");
        }


        // project must be non-null, because its id and user role are read below.
        Project project = viewModel.getProject(projectId);

        Date minDate = DateUtils.parseMinDays(filterSettings.getMinDays());
        Date maxDate = DateUtils.parseMaxDays(filterSettings.getMaxDays());

        // Role three clears and refills this list in place below, so the returned list must be
        // mutable.
        List<Map<String, Object>> items = viewModel.getPlanList(project.getId(),
                filterSettings.getSelectedOriginator(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                minDate,
                maxDate,
                filterSettings.getSelectedCategory(),
                filterSettings.isRoleNine(),
                filterSettings.isClientItems(),
                filterSettings.getSelectedCategory2(),
                filterSettings.isRoleThree(),
                planGroup,
                project.getUserRole(),
                searchQuery,
                false,
                filterSettings.isChecklistNorbenixOnly(),
                filterSettings.getChecklistNorbenixOnlyChecklistId());





        // -1 means no checklist is selected and becomes a null id.
        String strId = null;
        if (filterSettings.getSelectedChecklistConfigChecklistId() != -1) {
            strId = String.valueOf(filterSettings.getSelectedChecklistConfigChecklistId());
        }

        // Each count map is keyed by list name. Note which map fills which adapter slot:
        // getRegistryCounts goes to awaitingFixCounts and getNcrCounts to registryCounts.
        Map<String, Object> openCounts = viewModel.getBadgeCounts(project.getId(), strId,
                filterSettings.getChecklistTableViewOption(projectId),
                filterSettings.getSelectedOriginator(),
                filterSettings.isReadyToComplete(),
                filterSettings.getSelectedChecklistHoldPoint(),
                filterSettings.getSelectedChecklistHoldPointId(),
                planGroup,
                filterSettings.getSelectedSubcontractor(),false);

        Map<String, Object> awaitingFixCounts = viewModel.getRegistryCounts(project.getId(),
                filterSettings.getSelectedOriginator(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                planGroup,
                filterSettings.getSelectedNcrStatus(),false);

        Map<String, Object> checklistCounts = viewModel.getTabCounts(project.getId(),
                filterSettings.getSelectedRegistryId(),
                filterSettings.getSelectedStatus(),
                filterSettings.getSelectedOriginator(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                planGroup,false);

        Map<String, Object> registryCounts = viewModel.getNcrCounts(project.getId(),
                filterSettings.getSelectedDalroTraId(),
                filterSettings.getSelectedStatus(),
                filterSettings.getSelectedOriginator(),
                filterSettings.getSelectedSubcontractor(),
                filterSettings.getSelectedPackage(),
                planGroup,false);

        // Keep only the lists that have at least one non-zero count
        if (filterSettings.isRoleThree()) {
            // Rebuilt rows copy only FLOORPLAN, LIST_NAME and TAB1, with TAB2 forced to 0.
            // Example: TAB1 0, open 0 and awaiting-fix 2 keeps the row; all five counts at 0 drops
            // it.
            List<Map<String, Object>> itemsToKeep = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {

                Map<String, Object> item = items.get(i);
                int tab1 = (int) item.get("TAB1");
                String listName = (String) item.get("LIST_NAME");


                int openCount = 0;
                if (openCounts.containsKey(listName)) {
                    Integer value = (Integer) openCounts.get(listName);

                    if (value != null) {
                        openCount = value;
                    } else {
                        openCount = 0;
                    }
                }

                int registryCount = 0;
                if (registryCounts.containsKey(listName)) {
                    Integer value = (Integer) registryCounts.get(listName);
                    if (value != null) {
                        registryCount = value;
                    } else {
                        registryCount = 0;
                    }
                }


                int awaitingFixCount = 0;
                if (awaitingFixCounts.containsKey(listName)) {
                    Integer value = (Integer) awaitingFixCounts.get(listName);
                    if (value != null) {
                        awaitingFixCount = value;
                    } else {
                        awaitingFixCount = 0;
                    }
                }

                int checklistCount = 0;
                if (checklistCounts.containsKey(listName)) {
                    Integer value = (Integer) checklistCounts.get(listName);
                    if (value != null) {
                        checklistCount = value;
                    } else {
                        checklistCount = 0;
                    }
                }


                if (tab1 > 0 || openCount > 0 || awaitingFixCount > 0 || checklistCount > 0 || registryCount > 0) {
                    Map<String, Object> data = new HashMap<>();
                    // requireNonNull fails here on a row with no plan or name, instead of later
                    // during bind.
                    data.put("FLOORPLAN", Objects.requireNonNull((DrawingPlan) item.get("FLOORPLAN")));
                    data.put("LIST_NAME", Objects.requireNonNull(listName));
                    data.put("TAB1", tab1);
                    data.put("TAB2", 0);
                    itemsToKeep.add(data);

                }
            }
            // Replaced in place so the adapter receives the same list object the view model
            // returned.
            items.clear();
            items.addAll(itemsToKeep);
        }

        int mode = getListMode();
        // showBadges is passed false, so full-access rows always use the four-badge layout; the
        // registry id and the second filter id become tabFilter and ncrFilter.
        return new ProjectPlanAdapter(
                getActivity(),
                this,
                project,
                getSelectedFloorplan(),
                items,
                openCounts,
                awaitingFixCounts,
                checklistCounts,
                registryCounts,
                filterSettings.getSelectedRegistryId(),
                filterSettings.getSelectedDalroTraId(),
                mode, false, filterSettings.getSelectedSnagSection()

        );
    }


    private int getListMode() {

        // 0 = full access,
        // 1 = role nine,
        // 2 = any other role,

        int mode;

        // Full access is checked first, so a user with both full access and role nine gets mode 0.
        if (filterSettings.hasFullAccess()) {
            mode = 0;
        } else if (filterSettings.isRoleNine()) {
            mode = 1;
        } else {
            mode = 2;
        }

        return mode;
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppLog.logEvent(TAG, "onSaveInstanceState: ");

        // Read back in both onCreateDialog and onCreateView.
        outState.putString(PLAN_GROUP, planGroup);
        outState.putString(PROJECT_ID, projectId);

        super.onSaveInstanceState(outState);
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
        // Resize dialog on tablets
        if (filterSettings.isTablet()) {
            adjustDialogSize();
        }
    }



    /**
     * The "projectId" argument is read on each buildAdapter call, not at creation.
     */
    public static DialogFragment newInstance(String projectId) {
        ProjectPlanListFragment projectPlanListFragment = new ProjectPlanListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("projectId", projectId);
        projectPlanListFragment.setArguments(bundle);

        return projectPlanListFragment;
    }



    /**
     * Sets the window to 75% of the display in each direction and centres it, e.g. a 1600 by 2560
     * display gives 1200 by 1920; if the dialog, window or window manager is missing, the size is
     * left unchanged.
     */
    private void adjustDialogSize() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display d = window.getWindowManager().getDefaultDisplay();
                    d.getSize(size);
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }


}
