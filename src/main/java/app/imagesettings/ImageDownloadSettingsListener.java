/*
 * Callbacks the settings adapter fires when one of its seven switches is flipped, each receiving
 * the switch's new checked state.
 */
package app.imagesettings;

public interface ImageDownloadSettingsListener {
    void onWifiOnlyChanged(boolean on);

    void onSnagImagesChanged(boolean on);

    void onChecklistImagesChanged(boolean on);

    void onFormImagesChanged(boolean on);

    void onNcrImagesChanged(boolean on);

    void onMyImagesOnlyChanged(boolean on);

    void onOpenItemsOnlyChanged(boolean on);
}
