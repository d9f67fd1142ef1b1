package app.listeners;

import android.content.Intent;

/**
 * Gets the viewer Intent for a downloaded file and is told when the download has finished.
 */
public interface IntentListener {
    void openFile(Intent intent);

    void onDownloadFinished(boolean success);
}
