/*
 * One callback that gives the host the DrawingPlan the user chose from the list.
 */
package app.planlist;

import model2.DrawingPlan;

/**
 * ProjectPlanAdapter reports the plan picked in its list.
 */
public interface ProjectPlanListActions {

    void onPlanSelected(DrawingPlan plan);
}
