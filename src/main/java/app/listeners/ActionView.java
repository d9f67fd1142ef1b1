package app.listeners;

/**
 * CustomSpinner's listener: its dropdown opened or was dismissed.
 */
public interface ActionView {
    void onDropdownOpened();
    void onDropdownDismissed();
}
