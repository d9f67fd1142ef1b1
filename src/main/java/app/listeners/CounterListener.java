package app.listeners;

import model2.DrawingPlan;

/**
 * Sets the plan and the count shown for a labelled item.
 */
public interface CounterListener {
    void onPlanClicked(DrawingPlan plan);

    void onPlanGroupClicked(String label, Long count);
}
