package app.listeners;

import model2.DrawingPlan;

/**
 * Presenter callbacks for checklist items; onItemSaved gets the snag id first, then the item id.
 */
public interface ChecklistPresenter {

    void onItemSaved(String snagId, String id);

    void onItemDeleted(String deletedId);

    String getChecklistId();

    void onDrawingPlanSelected(String drawingId, DrawingPlan drawingPlan, boolean isSnag);

    void onPlanChanged(String planId);
}
