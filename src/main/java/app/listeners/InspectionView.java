package app.listeners;

import android.location.Location;

/**
 * View contract for an inspection screen; showProgress and hideProgress are expected in pairs
 * around work.
 */
public interface InspectionView {
    String getDetails();

    Location getLastLocation();

    String getLocationName();

    String getManagedBy();

    String getNcrTitle();

    String getRaisedAgainst();

    String getSyveLix();

    String getTargetDate();

    boolean isEditing();

    boolean isGpsCaptured();

    boolean isGpsEnabled();

    boolean isPinpointSet();

    boolean isPlanPinpointEnabled();

    void onCategoryClicked();

    void onDetailsClicked();

    void onGpsLocationClicked();

    void onLocationClicked();

    void onManagedByClicked();

    void onPinpointClicked();

    void onRaisedAgainstClicked();

    void onScreenPaused();

    void onScreenResumed();

    void onTargetDateClicked();

    void onTitleClicked(String title);

    void setManagedBy(String subtitle);

    void setScreenTitle(String message);
}
