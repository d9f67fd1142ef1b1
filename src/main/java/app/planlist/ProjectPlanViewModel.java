/*
 * Thin view model that forwards every query from the plan list dialog to two repositories and
 * returns their results unchanged, holding no state of its own. Project lookups go to the location
 * repository; the selected plan, the rows and every count map come from the job repository.
 * Arguments are passed through in the same order, so each slot means whatever the caller puts
 * there; the parameter names here do not always describe the values the fragment passes.
 */
package app.planlist;


import java.util.Date;
import java.util.List;
import java.util.Map;

import app.checklist.model.ChecklistFilter;
import model2.DrawingPlan;
import model2.Project;
import repository2.JobRepository;
import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;

public class ProjectPlanViewModel extends ViewModel {

    /**
     * Both repositories come from the factory and live as long as this view model.
     */
    private final LocationRepository projectRepository;
    private final JobRepository planRepository;

    public ProjectPlanViewModel(LocationRepository projectRepository, JobRepository planRepository) {
        this.projectRepository = projectRepository;
        this.planRepository = planRepository;
    }


    /**
     * Looks the plan up by reference; the fragment passes the stored current plan id.
     */
    public DrawingPlan getFloorplan(String selectedPlanId) {
        return planRepository.getJobByReference(selectedPlanId);

    }


    /**
     * Forwards to getJobDetails; the fragment stores the result as openCounts and passes
     * originator, ready-to-complete, hold point and subcontractor values into these slots, with
     * false last.
     */
    public Map<String, Object> getBadgeCounts(long locationId,
                                              String reference,
                                              ChecklistFilter view,
                                              String status,
                                              boolean highlight,
                                              String order,
                                              long assigned,
                                              String stage,
                                              String jobName,
                                              boolean isIncludedSubs) {
        return planRepository.getJobDetails(locationId,
                reference,
                view,
                status, highlight,
                order,
                assigned,
                stage,
                jobName,
                isIncludedSubs);
    }

    /**
     * Forwards to getJobSummary; the fragment stores this map as registryCounts, the source of the
     * fourth badge when only the second filter id is set.
     */
    public Map<String, Object> getNcrCounts(long locationId,
                                            String reference,
                                            String status,
                                            String priority,
                                            String jobName,
                                            String planId,
                                            String stage,
                                            boolean isIncludedSubs) {
        return planRepository.getJobSummary(locationId,
                reference,
                status,
                priority,
                jobName,
                planId,
                stage,
                isIncludedSubs);
    }

    /**
     * Forwards to getJobStatus; the fragment stores this map as awaitingFixCounts, passing
     * originator, subcontractor and package in the first three string slots.
     */
    public Map<String, Object> getRegistryCounts(long locationId,
                                                 String priority,
                                                 String jobName,
                                                 String planId,
                                                 String stage,
                                                 String status,
                                                 boolean isIncludedSubs) {
        return planRepository.getJobStatus(locationId,
                priority,
                jobName,
                planId,
                stage,
                status,
                isIncludedSubs);
    }

    /**
     * Forwards to getJobSettings; the fragment stores this map as checklistCounts, the fourth
     * badge's source whenever a registry id is selected.
     */
    public Map<String, Object> getTabCounts(long locationId,
                                            String reference,
                                            String status,
                                            String priority,
                                            String jobName,
                                            String planId,
                                            String stage,
                                            boolean isIncludedSubs) {
        return planRepository.getJobSettings(locationId,
                reference,
                status,
                priority,
                jobName,
                planId,
                stage,
                isIncludedSubs);

    }

    /**
     * Forwards all seventeen arguments to listJobHistory in order. Each returned row must carry
     * FLOORPLAN, LIST_NAME and non-null TAB1 and TAB2 for the adapter, and the fragment may clear
     * and refill the list.
     */
    public List<Map<String, Object>> getPlanList(long locationId,
                                                 String jobId,
                                                 String jobName,
                                                 String stage,
                                                 Date startDate,
                                                 Date endDate,
                                                 String priority,
                                                 boolean isBilled,
                                                 boolean isFiltered,
                                                 String filterCriteria,
                                                 boolean isIncludedSubs,
                                                 String stage2,
                                                 String priority2,
                                                 String stage3,
                                                 boolean isFiltered2,
                                                 boolean checklistNorbenixOnly,
                                                 long jobId2) {

        return planRepository.listJobHistory(
                locationId,
                jobId,
                jobName,
                stage,
                startDate, endDate,
                priority,
                isBilled,
                isFiltered,
                filterCriteria,
                isIncludedSubs,
                stage2,
                priority2,
                stage3,
                isFiltered2,
                checklistNorbenixOnly,
                jobId2);



    }

    /**
     * The fragment dereferences the result immediately, so an id the repository cannot resolve
     * surfaces there.
     */
    public Project getProject(String id) {
        return projectRepository.getLocation(id);
    }



}
