package app.listeners;

import java.util.List;

import app.registry2.DocumentFile;

/**
 * Lists document files and shows a chosen one.
 */
public interface ResultView {
    void showFile(DocumentFile documentFile);
    List<DocumentFile> getFiles();
}
