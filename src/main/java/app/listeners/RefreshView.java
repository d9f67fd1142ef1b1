package app.listeners;

/**
 * Pull-to-refresh view; setRefreshing reflects the state, onRefreshComplete ends it.
 */
public interface RefreshView {
    void openMilestoneFilter();

    void openOriginatorFilter();

    void openSubcontractorFilter();

    void setMyItemsOnly(boolean refreshing);

    void setReadyToComplete(boolean enabled);
}
