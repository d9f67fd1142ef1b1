package app.listeners;

import java.util.List;

import app.ncr2.NcrFile;

/**
 * Manages a list of NCR files.
 */
public interface ItemListView {
    List<NcrFile> getFiles();
    void addFile(NcrFile ncrFile);
    String getTitle();
    void clear();
    void removeFile(NcrFile ncrFile);
}
