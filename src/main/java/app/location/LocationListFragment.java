/*
 * Lists the locations on a drawing plan that hold matching items. createAdapter takes the plan
 * from the host activity's intent, turns the inherited filter settings into query arguments, and
 * stores the rows in the inherited items field. Clicks and closing are passed to the host, which
 * must implement DetailView.
 */
package app.location;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import app.filter2.FilteringListFragment;
import app.listeners.DetailView;
import app.util.DateUtils;

import java.util.Date;

import model2.DrawingPlan;
import model2.Project;
import model2.SnagLocation;

public class LocationListFragment extends FilteringListFragment {
    private DetailView actions;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            actions = (DetailView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LocationListActions");
        }
    }

    @Override
    public ListAdapter createAdapter() {
        // The activity's intent must carry a "FLOORPLAN" extra, since dp is used below without a
        // null check.
        DrawingPlan dp = (DrawingPlan) W1().getIntent().getSerializableExtra("FLOORPLAN");
        String sortMode = settings.getSelectedOriginator();
        String sortByText = settings.getSelectedSubcontractor();
        String groupBy = settings.getSelectedPackage();
        int endDaysFromStartFilter = settings.getMinDays();
        int endDaysFromEndFilter = settings.getMaxDays();

        // The minimum and maximum day counts become the start and end date bounds through
        // DateUtils.
        Date startDateFilter = DateUtils.startDateFromDays(endDaysFromStartFilter);
        Date endDateFilter = DateUtils.endDateFromDays(endDaysFromEndFilter);

        // The project, found by the plan's project id, supplies the plan group and user role that
        // the query uses.
        Project cProject = database.getProjectById(dp.getProject());
        items = database.queryLocations(cProject.getPlanGroup(), dp, planMode,
                sortMode, sortByText, groupBy,
                startDateFilter, endDateFilter, settings.getSelectedCategory(),
                settings.isRoleNine(), settings.isClientItems(), settings.getSelectedCategory2(),
                cProject.getUserRole(), settings.isChecklistNorbenixOnly(), settings.getChecklistNorbenixOnlyChecklistId());
        // itemCount is kept in step with the rows just loaded.
        itemCount = items.size();
        return new LocationListAdapter(q(), items, dp);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The adapter was given this same items list, so click positions line up with its rows.
        SnagLocation location = (SnagLocation) items.get(position).get("LOCATION");
        actions.onLocationSelected(location);
    }

    @Override
    public void r1() {
        // The base close behaviour runs first, then the host is told the list closed.
        super.r1();
        actions.onLocationListClosed();
    }
}
