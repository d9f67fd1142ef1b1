package app.listeners;

import app.checklist2.Inspection;
import model2.SnagLocation;

/**
 * The screen behind SnagPlanView ("FilteringPlanActions"): tag colours, whether a filter is on,
 * and the plan actions shown after a tap and hidden again after a delay.
 */
public interface PhotoListener {
    /**
     * The colour of a checklist tag; forChecklistFilter asks for the colour used when checklists
     * are filtered.
     */
    String getChecklistColour(Inspection inspection, SnagLocation location, boolean forChecklistFilter);

    boolean isFilterActive();

    void showFullActions();

    void showBasicActions();

    void hideActions();

    void onActionsHidden();
}
