package app.listeners;

import android.location.Location;

/**
 * View contract for an NCR form screen: the values its rows show (title, details, category,
 * dates, location, GPS and pinpoint state) and a tap on each row.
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
