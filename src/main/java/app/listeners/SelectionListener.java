/*
 * Hands Snag lists to the host, ends loading, reports a selected snag, and exposes the project and
 * single-column flag.
 */
package app.listeners;

import java.util.List;
import model2.Project;
import model2.Snag;

/**
 * Provides access to the selected norbenix.
 */
public interface SelectionListener {
    void addNorbenix(List<Snag> updated);

    void finishLoading();

    Project getProject();

    boolean isSingleColumn();

    void onSnagSelected(Snag snag);

    void showNorbenix(List<Snag> selected);
}
