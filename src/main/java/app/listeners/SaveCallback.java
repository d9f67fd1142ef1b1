/*
 * Receives a saved record's id, a long time value and five booleans.
 */
package app.listeners;

public interface SaveCallback {

    void onSaved(String id, long time, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag);
}
