/*
 * Supplies the NcrFile list and project id, and handles adding files or photos and opening them.
 */
package app.listeners;

import app.ncr2.NcrFile;
import java.util.List;

public interface ItemListView {
    List<NcrFile> getFiles();

    String getProjectId();

    void onAddFile();

    void onAddPhotoClicked();

    void openFile(NcrFile ncrFile);

    void openImage(NcrFile ncrFile);
}
