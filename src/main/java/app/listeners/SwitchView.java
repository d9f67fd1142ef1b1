package app.listeners;

/**
 * A labelled switch whose checked state can be read and set.
 */
public interface SwitchView {

    void setSwitchLabel(String label);

    boolean isChecked();

    void setChecked(boolean checked);
}
