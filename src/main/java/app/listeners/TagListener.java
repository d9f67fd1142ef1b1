package app.listeners;

import app.form2.HubDocument;

import java.util.List;

/**
 * Gathers the documents tagged in a view.
 */
public interface TagListener {
    void addDocument(HubDocument document);

    List<HubDocument> getDocuments();
}
