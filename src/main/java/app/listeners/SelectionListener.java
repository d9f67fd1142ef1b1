package app.listeners;

import model2.Project;
import model2.Snag;

import java.util.List;

/**
 * Provides access to the selected norbenix.
 */
public interface SelectionListener {
    /**
     * Gives the selected norbenix within the current project.
     */
    Project getProject();

    void updateNorbenix(List<Snag> updated);
    boolean hasSelection();
    void clearSelection();

    void selectSnag(Snag snag);

    /**
     * Replaces the whole selection, while selectSnag adds a single snag to it.
     */
    void setSelectedNorbenix(List<Snag> selected);
}
