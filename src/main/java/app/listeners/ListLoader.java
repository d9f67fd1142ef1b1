/*
 * Supplies the ChecklistDocument list and opens a chosen document.
 */
package app.listeners;

import app.checklist.model.ChecklistDocument;
import java.util.List;

public interface ListLoader {
    List<ChecklistDocument> getDocuments();

    void openDocument(ChecklistDocument checklistDocument);
}
