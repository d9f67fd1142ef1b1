package app.listeners;

import model2.DrawingPlan;
import model2.SnagLocation;

/**
 * The host of the plan and location pickers ("FloorPlanLocationActions"). getTitle and setTitle
 * are the Activity's own.
 */
public interface TitleListener {
    DrawingPlan getPlan();

    CharSequence getTitle();

    void setTitle(CharSequence title);

    void onPlanSelected(DrawingPlan plan);

    void onLocationSelected(SnagLocation location);

    /** Opens the plans of one plan group. */
    void openLocation(String projectId, String planGroup);
}
