package app.listeners;

/**
 * Opens the milestone, originator or subcontractor filter, and sets the my-items-only and
 * ready-to-complete switches.
 */
public interface RefreshView {
    void openMilestoneFilter();

    void openOriginatorFilter();

    void openSubcontractorFilter();

    void setMyItemsOnly(boolean refreshing);

    void setReadyToComplete(boolean enabled);
}
