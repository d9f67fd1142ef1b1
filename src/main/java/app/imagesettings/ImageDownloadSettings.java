/*
 * Holds the state behind the image download settings screen: seven boolean toggles, each with a
 * setter and a getter, plus read-only capacity, percentage and status values. refreshStatus takes
 * and returns nothing, so callers read those values afterwards.
 */
package app.imagesettings;

public interface ImageDownloadSettings {
    void setWifiOnly(boolean wifiOnly);
    void setChecklistImagesEnabled(boolean checklistImages);
    void setFormImagesEnabled(boolean formImages);
    void setNcrImagesEnabled(boolean ncrImages);
    void setSnagImagesEnabled(boolean snagImages);
    void setMyImagesOnly(boolean myImages);
    void setOpenItemsOnly(boolean openItems);

    boolean isWifiOnly();
    boolean isSnagImagesEnabled();
    boolean isChecklistImagesEnabled();
    boolean isFormImagesEnabled();
    boolean isNcrImagesEnabled();
    boolean isMyImagesOnly();
    boolean isOpenItemsOnly();

    String getUsedCapacity();
    int getUsedPercentage();
    int getImageStorePercentage();
    String getImageStoreCapacity();
    String getFreeCapacity();
    String getDownloadStatus();

    void refreshStatus();
}
