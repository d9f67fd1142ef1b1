package app.listeners;

import android.content.Intent;

/**
 * Lets a component launch an Intent through its host and enable or disable sending.
 */
public interface IntentListener {
    void startActivityFor(Intent send);

    void setSendEnabled(boolean b);
}
