package app.listeners;

/**
 * Told when an email task has finished; the flag says whether it succeeded.
 */
public interface FlagListener {
    void onComplete(boolean success);
}
