package app.listeners;

import model2.Project;

/**
 * Receives a loaded Project.
 */
public interface DataLoadCallback {
    void onProjectSelected(Project project);
}
