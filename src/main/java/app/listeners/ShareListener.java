package app.listeners;

import android.content.Intent;

/**
 * Passes a built share Intent on, along with the title and text used for sharing.
 */
public interface ShareListener {
    void onShareIntent(Intent intent);

    void setShareText(String text);

    void setShareTitle(String text);
}
