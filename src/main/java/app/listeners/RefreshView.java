package app.listeners;

/**
 * Pull-to-refresh view; setRefreshing reflects the state, onRefreshComplete ends it.
 */
public interface RefreshView {
    void setRefreshing(boolean refreshing);
    void onRefreshComplete();
    void refresh();
    void showRefreshError();
    void setRefreshEnabled(boolean enabled);
}
