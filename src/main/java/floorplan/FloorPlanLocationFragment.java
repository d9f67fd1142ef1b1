package floorplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;

import app.util.KeyboardUtils;

import app.listeners.TitleListener;

import app.filter2.BaseSnagListFragment;

/**
 * Lists a project's floor plans, filtered by the search text and the host's current title.
 */
public class FloorPlanLocationFragment extends BaseSnagListFragment {
    /** Public instantiation method, passes the project id to the fragment
     * @param projectId Id of the project
     * @return a new floor plan location fragment
     */
    public static FloorPlanLocationFragment newInstance( String projectId ) {
        FloorPlanLocationFragment fragment = new FloorPlanLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectId", projectId);
        // The project id goes in the arguments so X0 can read it back when the view is created.
        fragment.setArguments(bundle);
        return fragment;
    }

    private String projectId;

    private TitleListener actions;

    private List<DrawingPlan> floorPlans;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails early if the host cannot supply titles or receive plan selections, since later
        // calls to actions would otherwise fail.
        if ( context instanceof TitleListener) {
            actions = (TitleListener) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement FloorPlanLocationActions");
        }
    }

    /** Load and filter the data based on what the user searched for. */
    @Override
    protected void filterItems(String filterText) {

        String floorPlanTitle = actions.getTitle().toString();

        // One role builds the list from summary counts; all others load floor plans directly.
        if ( settingsDatabase.isRoleThree() ) {
            List<Map<String, Object>> mapsData;

            // A null project from this lookup makes project.getId() throw.
            Project project = snagStore.getProjectByProjectId( projectId );

            mapsData = snagStore.getFloorPlanSummaries( project.getId(), null, null, null, null, null, null, false, false, null, settingsDatabase.isRoleThree(), floorPlanTitle, project.getUserRole(), filterText, false, false, -1L );

            // A stored id of -1 means no checklist is selected, so null is passed and counts are
            // not narrowed to one checklist.
            Long checklistId = settingsDatabase.getSelectedChecklistConfigChecklistId() != -1L ? settingsDatabase.getSelectedChecklistConfigChecklistId() : null;

            Map<String,Object> checklistCounts = snagStore.getFloorPlanCounts( project.getId(), checklistId != null ? String.valueOf(checklistId) : null, null, null, false, null, -1L, floorPlanTitle, null, false );
            Map<String, Object> ncrCounts = snagStore.getNcrFloorPlanCounts(project.getId(), null, null, null, floorPlanTitle, null, false );


            floorPlans = new ArrayList<>();


            // Loop through the list and extract the planGroup
            for ( int i = 0; i < mapsData.size(); i++) {

                Map<String, Object> row = mapsData.get(i);

                int totalLabelCount = 0;
                int totalChecklistCount = 0;
                int totalNCRCount = 0;

                // TAB1 must be present as an Integer; a missing value throws when unboxed.
                totalLabelCount = (int) row.get("TAB1");

                String LIST_NAME = (String) row.get("LIST_NAME");

                // Plans missing from either count map, or mapped to null, count as zero.
                if ( checklistCounts.containsKey( LIST_NAME ) ) {
                    Integer count = (Integer) checklistCounts.get( LIST_NAME );

                    totalChecklistCount = count != null ? count : 0;
                }
                else {
                    totalChecklistCount = 0;
                }

                if ( ncrCounts.containsKey( LIST_NAME ) ) {
                    Integer ncrCount = (Integer) ncrCounts.get( LIST_NAME );

                    totalNCRCount = ncrCount != null ? ncrCount : 0;
                }
                else {
                    totalNCRCount = 0;
                }

                // Send only totals over 0 back to the list
                if (totalLabelCount > 0 || totalChecklistCount > 0 || totalNCRCount > 0) {

                    DrawingPlan planGroup = (DrawingPlan) row.get("FLOORPLAN");

                    floorPlans.add(planGroup);

                }

            }
        } else {
            floorPlans = snagStore.loadFloorPlans(projectId, filterText, floorPlanTitle);
        }

        // floorPlans must match the adapter's list, because onItemClick reads the clicked plan by
        // position from it.
        PlanGroupAdapter adapter = new PlanGroupAdapter(getActivity(), floorPlans);
        listView.setAdapter(adapter);
    }

    /** Read the project id from the arguments and create the view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // projectId stays null when no argument was passed.
        if ( getArguments() != null && getArguments().getString("projectId") != null ) {
            projectId = getArguments().getString("projectId");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** What to do when an item is clicked.
     * @param parent AdapterView
     * @param view Clicked view
     * @param position Position of clicked element
     * @param id Id of clicked element
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden before the selection so it does not stay open over the next
        // screen.
        KeyboardUtils.hideKeyboard( view.getContext(), filterEditText );
        actions.onPlanSelected(floorPlans.get(position));
    }

    /** What to do when fragment resumes. */
    @Override
    public void onResume() {
        super.onResume();
        // reapply the current title
        actions.setTitle(actions.getTitle());
    }
}
