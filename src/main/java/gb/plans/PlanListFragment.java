/*
 * Shows the plans of one project as a searchable list in which plans sharing a group collapse into
 * a single group row. newInstance puts the project id in the arguments, and onCreateView copies it
 * into projectId. filterItems, driven by the base class's filtering, then loads the plans, merges
 * grouped ones into one String per group, sorts by name and installs a new PlanListAdapter. A tap
 * on a group or a plan is passed to the host activity through TitleListener, which onAttach
 * requires.
 */
package gb.plans;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.filter2.BaseSnagListFragment;
import app.listeners.TitleListener;
import app.util.KeyboardUtils;
import model2.DrawingPlan;
import model2.Project;

public class PlanListFragment extends BaseSnagListFragment {

    // Store projectId
    private String projectId;
    // The activity which implements the TitleListener
    private TitleListener listener;
    // List of plans
    private List<DrawingPlan> plans;
    // List of plans and groups
    private List<Object> listItems;

    public static PlanListFragment newInstance(String fpId) {

        PlanListFragment fragment = new PlanListFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onCreateView reads back.
        args.putString("projectId", fpId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stops the attach at once if the host cannot receive titles and selections.
        if (!(context instanceof TitleListener)) {
            throw new ClassCastException(context.toString() + " must implement FloorPlanLocationActions");
        }
        listener = (TitleListener) context;
    }

    // This method looks at the filters and finds out the plans and groups of plans to be displayed
    @Override
    protected void filterItems(String filterText) {
        // A null or empty id skips loading, so plans keeps whatever it held before (null on the
        // first call), and the rows are built from that.
        if (projectId != null && !projectId.equals("")) {

            // With full access, load the plans straight from the store
            if (settingsDatabase.hasFullAccess()) {

                plans = snagStore.searchFloorPlans(projectId, filterText);

            } else {

                // Otherwise filter the plans by the visibility of their items
                if (settingsDatabase.isRoleThree()) {
                    plans = new ArrayList<>();
                    Project project = snagStore.getProjectByProjectId(projectId);

                    // Each row is a map from which the loop below reads the visible count under
                    // TAB1, the list name under LIST_NAME and the DrawingPlan under FLOORPLAN.
                    List<Map<String, Object>> planRows = snagStore.getFloorPlanSummaries(project.getId(), null, null, null, null, null, null, false, false, null, settingsDatabase.isRoleThree(), null, project.getUserRole(), filterText, false, false, -1);

                    // Get the user id
                    String teamworkUserId = null;
                    // A role of -1 leaves teamworkUserId null; any other role is passed on as its
                    // decimal text.
                    if (settingsDatabase.getRole() != -1)
                        teamworkUserId = String.valueOf(settingsDatabase.getRole());

                    // Get snag location visible counts and snag counts
                    Map<String, Object> checkLocationsMap = snagStore.getFloorPlanCounts(project.getId(), teamworkUserId, null, null,
                            false, null, -1, null, null, false);
                    Map<String, Object> checkItemsMap = snagStore.getNcrFloorPlanCounts(project.getId(), null, null, null, null, null, false);

                    // Add the plan only if it's visible
                    for (int i = 0; i < planRows.size(); i++) {
                        Map<String, Object> planRow = planRows.get(i);
                        int visibleCount = (Integer) planRow.get("TAB1");
                        String listItem = (String) planRow.get("LIST_NAME");

                        // A missing key or a null value in either count map counts as zero.
                        int totalLocations = 0;
                        if (checkLocationsMap.containsKey(listItem) && checkLocationsMap.get(listItem) != null) {
                            totalLocations = (Integer) checkLocationsMap.get(listItem);
                        }

                        int totalItems = 0;
                        if (checkItemsMap.containsKey(listItem) && checkItemsMap.get(listItem) != null) {
                            totalItems = (Integer) checkItemsMap.get(listItem);
                        }

                        // A plan is kept if any one of the three counts is positive; e.g. visible
                        // 0, locations 0 and items 2 keeps it.
                        if (visibleCount > 0 || totalLocations > 0 || totalItems > 0) {
                            DrawingPlan fp = (DrawingPlan) planRow.get("FLOORPLAN");
                            plans.add(fp);
                        }
                    }
                }
            }
        }

        // Rebuilt on every filter, so rows from an earlier search are dropped.
        listItems = new ArrayList<>();

        // Put the plans and plan groups in one list
        if (plans != null && plans.size() > 0) {
            // The 1-based loop reads index i - 1, visiting each plan once in the order the store
            // returned them.
            for (int i = 1; i <= plans.size(); i++) {
                DrawingPlan p = plans.get(i - 1);

                if (p.getPlanGroup() != null) {

                    String group = p.getPlanGroup();

                    // contains compares Strings by equality, so a group name appears once however
                    // many plans share it. A plan without a group is added as itself.
                    if (listItems.size() > 0) {
                        if (!listItems.contains(group)) {
                            listItems.add(group);
                        }
                    } else {
                        listItems.add(group);
                    }
                } else {
                    listItems.add(p);
                }
            }

            // Sort the list alphabetically
            Collections.sort(listItems, new Comparator<Object>() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    // Groups compare by their name and plans by getPlanName, so both interleave in
                    // one case-sensitive order; e.g. "Block A" sorts before "basement" because
                    // uppercase letters come first.
                    return (obj1 instanceof String ? (String) obj1 : ((DrawingPlan) obj1).getPlanName())
                            .compareTo(obj2 instanceof String ? (String) obj2 : ((DrawingPlan) obj2).getPlanName());
                }
            });
        }
        // The adapter and onItemClick both index listItems, so a row's position maps to the same
        // entry in each.
        PlanListAdapter planListAdapter = new PlanListAdapter(getActivity(), listItems);
        listView.setAdapter(planListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments projectId stays null, which makes filterItems skip loading.
        if (getArguments() != null) {
            if (getArguments().getString("projectId") != null) {
                projectId = getArguments().getString("projectId");
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(view.getContext(), filterEditText);

        // If the item contains a string, then it's a plan group
        if (listItems.get(position) instanceof String) {
            String group = (String) listItems.get(position);
            // A group row sends its name along with the project id, while a plan row hands over
            // the DrawingPlan itself.
            listener.openLocation(projectId, group);
        } else {
            DrawingPlan plan = (DrawingPlan) listItems.get(position);
            listener.onPlanSelected(plan);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.setTitle("Plan List");
    }
}
