package app.listeners;

import java.util.List;
import app.form2.HubDocument;

/**
 * Lists hub documents and opens a chosen one.
 */
public interface TagListener {
    List<HubDocument> getHubDocuments();

    void openHelpDoc(HubDocument document);
}
