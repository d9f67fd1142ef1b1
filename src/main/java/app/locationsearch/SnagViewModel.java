/*
 * Exposes the lookups behind the location search screen as a ViewModel, each method forwarding its
 * arguments unchanged to one of five repositories and returning that repository's result. It keeps
 * no state beyond those repositories, which come in through the constructor, so
 * SnagViewModelFactory is needed to build it.
 */
package app.locationsearch;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;
import model2.WorkflowState;

import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;

import app.repository.StatsRepository;

public class SnagViewModel extends ViewModel {

    /**
     * Field names and repository types differ, for example projectRepo holds a LocationRepository,
     * so check the type before changing a call.
     */
    private final LocationRepository projectRepo;
    private final ReportRepository jobRepo;
    private final JobRepository floorPlanRepo;
    private final app.repository5.ReportRepository snagRepo;
    private final StatsRepository checklistRepo;


    public SnagViewModel(final LocationRepository projectRepo, final ReportRepository jobRepo, final JobRepository floorPlanRepo, final app.repository5.ReportRepository snagRepo, final StatsRepository checklistRepo) {
        this.projectRepo = projectRepo;
        this.jobRepo = jobRepo;
        this.floorPlanRepo = floorPlanRepo;
        this.snagRepo = snagRepo;
        this.checklistRepo = checklistRepo;
    }


    /**
     * The result is keyed by Long; the String argument goes to getJobsByName as is.
     */
    public Map<Long, DrawingPlan> loadFloorPlans(final String projectId) {
        return floorPlanRepo.getJobsByName(projectId);
    }


    public List<Snag> loadNorbenix(final String projectId, final String planId) {
        return snagRepo.findEntries(projectId, planId);
    }


    public Map<String, app.checklist2.Snag> loadChecklists(final String projectId, final String activeLocation, WorkflowState status) {
        return checklistRepo.queryByKey(projectId, activeLocation, status);
    }


    /**
     * Delegates to jobRepo.getReport with the coordinates as strings and returns its SnagLocation
     * unchanged; nothing here converts or checks posX and posY.
     */
    public SnagLocation createSnag(final String projectId, final String activeLocation, final String changed_id, final String posX, final String posY) {
        return jobRepo.getReport(projectId, activeLocation, changed_id, posX, posY);
    }


    public List<SnagLocation> loadJobs(final String projectId, final String jobReference) {
        return jobRepo.listReports(projectId, jobReference);
    }


    public Project loadProject(final String projectId) {
        return projectRepo.getLocation(projectId);
    }


    /**
     * Passes all twenty filters in the same order to countByPeriod. countOpenNorbenix below takes
     * the identical list but calls countByStatus, so callers switch counting rules only by
     * choosing the method.
     */
    public Map<Long, Integer> countNorbenix(final String activeProject, final WorkflowState status, final String contractor, final String managerId, final String priorityId, final String trackProgressPriority, final String trackProgressStage, final String reportType, final String filterType, final String filterEvaluation, final boolean sitePlans, final boolean projectPlans, final Date dateFrom, final Date dateTo, final boolean trackProgress, final boolean workVisitWizard, final String status2, final String status3, final String status4, final boolean includeReplies) {
        return snagRepo.countByPeriod(activeProject, status, contractor, managerId, priorityId, trackProgressPriority, trackProgressStage, reportType, filterType, filterEvaluation, sitePlans, projectPlans, dateFrom, dateTo, trackProgress, workVisitWizard, status2, status3, status4, includeReplies);
    }


    public Map<Long, Integer> countOpenNorbenix(final String activeProject, final WorkflowState status, final String contractor, final String managerId, final String priorityId, final String trackProgressPriority, final String trackProgressStage, final String reportType, final String filterType, final String filterEvaluation, final boolean sitePlans, final boolean projectPlans, final Date dateFrom, final Date dateTo, final boolean trackProgress, final boolean workVisitWizard, final String status2, final String status3, final String status4, final boolean includeReplies) {
        return snagRepo.countByStatus(activeProject, status, contractor, managerId, priorityId, trackProgressPriority, trackProgressStage, reportType, filterType, filterEvaluation, sitePlans, projectPlans, dateFrom, dateTo, trackProgress, workVisitWizard, status2, status3, status4, includeReplies);
    }
}
