package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Selection callbacks for attachments, checklists and an attachment path.
 */
public interface AttachmentCallbacks {
    void onChecklistSelected(Checklist checklist);

    void onRegistryItemSelected(RegistryItem registryItem);

    void openChecklist(Checklist checklist);

    void openNcrRegister(String path);

    void openRegistry(RegistryItem registryItem);
}
