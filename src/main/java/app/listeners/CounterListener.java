package app.listeners;

import model2.DrawingPlan;

/**
 * Sets the plan and the count shown for a labelled item.
 */
public interface CounterListener {
    void setPlan(DrawingPlan plan);

    /**
     * Uses a boxed Long, so the count may be null.
     */
    void setCount(String label, Long count);
}
