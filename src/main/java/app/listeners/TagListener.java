package app.listeners;

import java.util.List;
import app.form2.HubDocument;

/**
 * Gathers the documents tagged in a view.
 */
public interface TagListener {
    List<HubDocument> getHubDocuments();

    void openHelpDoc(HubDocument document);
}
