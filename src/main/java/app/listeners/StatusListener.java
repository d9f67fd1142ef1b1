/*
 * Exposes the active Project and is told which DrawingPlan was selected.
 */
package app.listeners;

import model2.DrawingPlan;
import model2.Project;

public interface StatusListener {
    Project getActiveProject();

    void onFloorPlanSelected(DrawingPlan drawingPlan);
}
