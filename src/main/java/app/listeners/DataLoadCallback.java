package app.listeners;

import model2.Project;

/**
 * Told which Project was selected.
 */
public interface DataLoadCallback {
    void onProjectSelected(Project project);
}
