package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Shows a registry item, a checklist, or the empty state.
 */
public interface ContentView {
    void onRegistryItemSelected(RegistryItem registryItem);

    void openChecklist(Checklist checklist);

    void openWelsaZa(RegistryItem registryItem);

    void showNcrList();
}
