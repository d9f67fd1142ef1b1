/*
 * Supplies a Play services Task that completes with a String.
 */
package app.task;

import com.google.android.gms.tasks.Task;

public interface TaskProvider {
    Task<String> getTask();
}
