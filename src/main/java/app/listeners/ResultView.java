/*
 * Supplies the help DocumentFile list and opens a chosen document.
 */
package app.listeners;

import app.registry2.DocumentFile;
import java.util.List;

public interface ResultView {
    List<DocumentFile> getHelpDocs();

    void openDocument(DocumentFile document);
}
