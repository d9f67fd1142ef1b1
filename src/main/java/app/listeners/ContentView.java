package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Opens a registry item, a checklist, an e-form or the NCR list.
 */
public interface ContentView {
    void onRegistryItemSelected(RegistryItem registryItem);

    void openChecklist(Checklist checklist);

    void openWelsaZa(RegistryItem registryItem);

    void showNcrList();
}
