package app.listeners;

import model2.DrawingPlan;

/**
 * The host of the plan screens ("ProjectPlanListActions"): opens a plan, the location search or
 * the GPS map for a project, and names the plan group being listed.
 */
public interface ChecklistPresenter {

    String getPlanGroup();

    void openPlan(String projectId, DrawingPlan plan, boolean keepOpen);

    void openLocationSearch(String projectId);

    void openGpsMapping(String projectId);
}
