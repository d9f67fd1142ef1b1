package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Selects or opens the registry items and checklists attached to an item, and opens the NCR
 * register at a path.
 */
public interface AttachmentCallbacks {
    void onChecklistSelected(Checklist checklist);

    void onRegistryItemSelected(RegistryItem registryItem);

    void openChecklist(Checklist checklist);

    void openNcrRegister(String path);

    void openRegistry(RegistryItem registryItem);
}
