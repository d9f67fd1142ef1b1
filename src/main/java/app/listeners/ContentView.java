package app.listeners;

import app.checklist.model.Checklist;
import app.registry.RegistryItem;

/**
 * Shows a registry item, a checklist, or the empty state.
 */
public interface ContentView {
    void showItem(RegistryItem registryItem);
    void showEmpty();
    void showChecklist(Checklist checklist);
}
