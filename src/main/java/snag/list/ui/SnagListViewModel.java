/*
 * Gives the snag list screen a single object that forwards each request to a repository, so the
 * fragment never calls repositories directly. Each public method makes exactly one repository
 * call, passes its arguments in the same order and returns that call's result, with no caching,
 * threading or state of its own. The five repositories arrive through the constructor, supplied by
 * SnagListViewModelFactory, and are held in final fields for the view model's whole life.
 */
package snag.list.ui;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.checklist2.Snag;

import model2.Project;
import model2.SnagGroupBy;
import model2.SnagLocation;
import model2.WorkflowState;

import repository2.LocationRepository;
import repository2.ReportRepository;
import repository2.SyncRepository;

public class SnagListViewModel extends ViewModel {

    /**
     * Used only by isSessionActive.
     */
    private final SyncRepository session;

    /**
     * Used only by getLocationInfo.
     */
    private final LocationRepository locationRepo;

    /**
     * The app.repository5 report repository, a different type from snagRepo's despite the same
     * simple name; it serves key building, the grouped query and both counts.
     */
    private final app.repository5.ReportRepository snagQuery;

    /**
     * The repository2 report repository, used only by findLocation.
     */
    private final ReportRepository snagRepo;

    /**
     * Backs both snag summary loaders.
     */
    private final app.repository.StatsRepository summaryRepo;

    public SnagListViewModel(SyncRepository session, LocationRepository locationRepo, app.repository5.ReportRepository snagQuery, ReportRepository snagRepo, app.repository.StatsRepository summaryRepo) {
        this.session = session;
        this.locationRepo = locationRepo;
        this.snagQuery = snagQuery;
        this.snagRepo = snagRepo;
        this.summaryRepo = summaryRepo;
    }

    /**
     * Turns one snag's raw group field into the key the fragment uses as both map key and section
     * title. The mode is the field name picked from the grouping option, such as "subcontractor",
     * and the project's two category names are passed along as well.
     */
    public String buildCategoryKey(String mode, String value, String projectId, String cat1Name, String cat2Name) {
        return (snagQuery.buildSummary(mode, value, projectId, cat1Name, cat2Name));
    }

    /**
     * Summaries for a whole plan, keyed by string; the fragment uses this when no location was
     * given.
     */
    public Map<String, Snag> loadSnagSummaries(String projectId, String planId, WorkflowState planMode) {
        return(summaryRepo.queryByKey(projectId, planId, planMode));
    }

    /**
     * Summaries for one location id, fetched through queryByTime; the fragment uses this when a
     * location was given and could be resolved.
     */
    public Map<String, Snag> loadSnagSummariesForLocation(String projectId, long locationId, WorkflowState planMode) {
        return(summaryRepo.queryByTime(projectId, locationId, planMode));
    }

    /**
     * Resolves the four location parts to a stored SnagLocation through getReport; the fragment
     * treats a null result as no match.
     */
    public SnagLocation findLocation(String projectId, String locationName, String locationFloor, String locationBlock, String locationZone) {
        return(snagRepo.getReport(projectId, locationName, locationFloor, locationBlock, locationZone));
    }

    /**
     * Returns whatever locationRepo.getLocationById gives for the id, typed as Project.
     */
    public Project getLocationInfo(Long locationId) { return(locationRepo.getLocationById(locationId)); }

    /**
     * Returns groups in the shape buildGroupedNorbenix produces: maps holding a "Category" title and
     * a "Norbenix" list.
     */
    public List<Map<String, Object>> queryGroupedNorbenix(String projectId,
                                               WorkflowState planMode,
                                               String locationName,
                                               String locationFloor,
                                               String locationBlock,
                                               String locationZone,
                                               String searchString,
                                               String subContractor,
                                               String packageFilter,
                                               SnagGroupBy grouping,
                                               SnagGroupBy sorting,
                                               final String category,
                                               boolean allNorbenix,
                                               boolean allNorbenixOpen,
                                               Date minDate,
                                               Date maxDate,
                                               boolean companyView,
                                               boolean clientItems,
                                               String category2,
                                               String category1Name,
                                               String category2Name,
                                               String currentUserRole,
                                               boolean incVerify,
                                               boolean checklistNorbenix,
                                               long selectedChecklistId) {
        // All arguments pass through by position, so callers must keep this exact order; the
        // fragment fills searchString with its selected originator and grouping and sorting with
        // the table options.
        return(snagQuery.loadComparedRecords(projectId, planMode, locationName, locationFloor, locationBlock, locationZone, searchString, subContractor, packageFilter, grouping, sorting, category, allNorbenix,
                allNorbenixOpen, minDate, maxDate, companyView, clientItems, category2, category1Name, category2Name, currentUserRole, incVerify, checklistNorbenix, selectedChecklistId));
    }

    /**
     * Counts keyed by long, answered by countByPeriod. Its parameters match countNorbenixSecondary
     * one for one, and the fragment calls both with the same arguments, so the two maps describe
     * the same filtered set.
     */
    public Map<Long, Integer> countNorbenixPrimary(String projectId,
                                                WorkflowState planMode,
                                                String locationName,
                                                String locationFloor,
                                                String locationBlock,
                                                String locationZone,
                                                String searchString,
                                                String subContractor,
                                                String packageFilter,
                                                final String category,
                                                boolean allNorbenix,
                                                boolean allNorbenixOpen,
                                                Date minDate,
                                                Date maxDate,
                                                boolean companyView,
                                                boolean clientItems,
                                                String category2,
                                                String category1Name,
                                                String category2Name,
                                                boolean incVerify) {
        return(snagQuery.countByPeriod(projectId, planMode, locationName, locationFloor, locationBlock, locationZone, searchString, subContractor, packageFilter,
                category, allNorbenix, allNorbenixOpen, minDate, maxDate, companyView, clientItems, category2, category1Name, category2Name, incVerify));
    }

    /**
     * Takes the same inputs as countNorbenixPrimary but is answered by countByStatus; the fragment
     * passes both maps to every SnagListAdapter.
     */
    public Map<Long, Integer> countNorbenixSecondary(String projectId,
                                                  WorkflowState planMode,
                                                  String locationName,
                                                  String locationFloor,
                                                  String locationBlock,
                                                  String locationZone,
                                                  String searchString,
                                                  String subContractor,
                                                  String packageFilter,
                                                  final String category,
                                                  boolean allNorbenix,
                                                  boolean allNorbenixOpen,
                                                  Date minDate,
                                                  Date maxDate,
                                                  boolean companyView,
                                                  boolean clientItems,
                                                  String category2,
                                                  String category1Name,
                                                  String category2Name,
                                                  boolean incVerify) {
        return(snagQuery.countByStatus(projectId, planMode, locationName, locationFloor, locationBlock, locationZone, searchString, subContractor, packageFilter,
                category, allNorbenix, allNorbenixOpen, minDate, maxDate, companyView, clientItems, category2, category1Name, category2Name, incVerify));
    }

    /**
     * Reports session.isSyncPending() unchanged.
     */
    public boolean isSessionActive() {
        return session.isSyncPending();
    }
}
