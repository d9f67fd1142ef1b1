/*
 * Lists the plans of a plan group in the active project with per-plan counts, queried through the
 * inherited filter settings and database, and passes a tapped plan to the host activity. The host
 * must implement StatusListener, which supplies the active project and receives the selection.
 */
package app.plangroup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import app.filter2.FilteringListFragment;
import app.listeners.StatusListener;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;

public class PlanGroupListFragment extends FilteringListFragment {

    private StatusListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails as soon as the fragment is attached rather than at the first click, and
        // the caught exception is replaced by one naming the host.
        try {
            listener = (StatusListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PlanGroupListActions");
        }
    }

    @Override
    public ListAdapter createAdapter() {
        // The plan group comes from the host activity's "PLANGROUP" intent extra, and the int date
        // filters are turned into Date bounds through DateUtils before the query.
        final String planGroup = (String)requireActivity().getIntent().getSerializableExtra("PLANGROUP");
        String contractor = filterSettings.getContractor();
        String managerId = filterSettings.getManagerId();
        String priorityId = filterSettings.getPriorityId();
        int dateFrom = filterSettings.getDateFrom();
        int dateTo = filterSettings.getDateTo();

        Date minimumPlanningDate = DateUtils.toMinimumDate(dateFrom);
        Date maximumPlanningDate = DateUtils.toMaximumDate(dateTo);

        final Project project = listener.getActiveProject();
        // Starts as an empty list, so a missing active project still yields an adapter with zero
        // rows and itemCount 0.
        items = new ArrayList<Map<String, Object>>();

        if (project != null) {
            items = database.getFloorPlanCounts(planGroup, project.getProjectId(), planMode, contractor, managerId, priorityId, minimumPlanningDate, maximumPlanningDate, filterSettings.getLocationFilter(), filterSettings.getTradeFilter(), filterSettings.getCategoryFilter(), filterSettings.getRaisedByFilter(), project.getUserRole(), filterSettings.getSearchFilter(), filterSettings.getSortOrder());
        }

        itemCount = items.size();

        return new PlanGroupListAdapter(getActivity(), items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the same items list the adapter was built on, so a position maps straight to its
        // DrawingPlan.
        final DrawingPlan plan = (DrawingPlan)items.get(position).get("FLOORPLAN");
        listener.onFloorPlanSelected(plan);
    }
}
