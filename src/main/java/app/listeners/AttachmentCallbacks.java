package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Selection callbacks for attachments, checklists and an attachment path.
 */
public interface AttachmentCallbacks {
    void onAttachmentSelected(RegistryItem registryItem);
    void onChecklistSelected(Checklist checklist);
    void onAttachmentPathSet(String path);
}
