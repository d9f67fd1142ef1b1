package snaglocations;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.WorkflowState;

import repository2.JobRepository;
import repository2.LocationRepository;

/**
 * Passes the GPS map screen's queries (SnagLocationsActivity and its map fragment) through to the
 * repositories: the project, the current plan, the plan's filtered norbenix and the snag counts.
 */
public class SnagLocationsViewModel extends ViewModel {

    private final LocationRepository locationRepo;

    private final JobRepository planRepo;

    private final app.repository5.ReportRepository snagQuery;

    public SnagLocationsViewModel(LocationRepository locationRepo, JobRepository planRepo, app.repository5.ReportRepository snagQuery) {
        this.locationRepo = locationRepo;
        this.planRepo = planRepo;
        this.snagQuery = snagQuery;
    }

    public Project getProject(String projectId) {
        return locationRepo.getLocation(projectId);
    }

    public DrawingPlan getDrawingPlan(String planId) {
        return planRepo.getJobByReference(planId);
    }

    public List<Snag> loadNorbenix(String projectId, WorkflowState workflowState, String locationA, String locationB,
                                String locationC, String locationD, String signee, String subcontractor, String tpOfficialCode,
                                String filterColumn, String sortBy, String filterValue, String category, boolean filtersEnabled,
                                boolean filterByPosition, String floorPlanId, Date minDate, Date maxDate, boolean roleNine,
                                boolean clientItems, String secondaryFilter, String category2, String userRole,
                                boolean openClosedNorbenix, boolean checklistNorbenixOnly, long checklistId) {
        return snagQuery.loadDetailedRecords(projectId, workflowState, locationA, locationB, locationC, locationD, signee,
                subcontractor, tpOfficialCode, filterColumn, sortBy, filterValue, category, filtersEnabled, filterByPosition,
                floorPlanId, minDate, maxDate, roleNine, clientItems, secondaryFilter, category2, userRole, openClosedNorbenix,
                checklistNorbenixOnly, checklistId);
    }

    /** The counts SnagListAdapter shows first, as SnagListViewModel.countNorbenixPrimary. */
    public Map<Long, Integer> getSnagCounts(String projectId, WorkflowState workflowState, String locationA, String locationB,
                                            String locationC, String locationD, String searchString, String subcontractor,
                                            String packageFilter, String category, boolean allNorbenix, boolean allNorbenixOpen,
                                            Date minDate, Date maxDate, boolean companyView, boolean clientItems, String category2,
                                            String category1Name, String category2Name, boolean incVerify) {
        return snagQuery.countByPeriod(projectId, workflowState, locationA, locationB, locationC, locationD, searchString,
                subcontractor, packageFilter, category, allNorbenix, allNorbenixOpen, minDate, maxDate, companyView,
                clientItems, category2, category1Name, category2Name, incVerify);
    }

    /** The counts SnagListAdapter shows second, as SnagListViewModel.countNorbenixSecondary. */
    public Map<Long, Integer> getLocalSnagCounts(String projectId, WorkflowState workflowState, String locationA, String locationB,
                                                 String locationC, String locationD, String searchString, String subcontractor,
                                                 String packageFilter, String category, boolean allNorbenix, boolean allNorbenixOpen,
                                                 Date minDate, Date maxDate, boolean companyView, boolean clientItems, String category2,
                                                 String category1Name, String category2Name, boolean incVerify) {
        return snagQuery.countByStatus(projectId, workflowState, locationA, locationB, locationC, locationD, searchString,
                subcontractor, packageFilter, category, allNorbenix, allNorbenixOpen, minDate, maxDate, companyView,
                clientItems, category2, category1Name, category2Name, incVerify);
    }
}
