package app.listeners;

import java.util.List;

import app.checklist.model.ChecklistDocument;

/**
 * Lists checklist documents and shows a chosen one.
 */
public interface ListLoader {
    void showDocument(ChecklistDocument checklistDocument);
    List<ChecklistDocument> getDocuments();
}
