package app.listeners;

import android.content.Intent;

/**
 * Receives a downloaded file to open: the viewer Intent, or why it could not be opened.
 */
public interface ShareListener {
    void openFile(Intent intent);

    /** No installed app can open a file with this extension. */
    void onUnsupportedFileType(String extension);

    void onError(String message);
}
