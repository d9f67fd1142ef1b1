package app.task;

import app.tasks.Task;

/**
 * Supplies a Task whose result is a String.
 */
public interface TaskProvider {
    Task<String> getTask();
}
