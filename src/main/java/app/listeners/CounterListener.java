package app.listeners;

import model2.DrawingPlan;

/**
 * Told when a plan, or a labelled plan group with its count, is clicked.
 */
public interface CounterListener {
    void onPlanClicked(DrawingPlan plan);

    void onPlanGroupClicked(String label, Long count);
}
