package app.listeners;

/**
 * Passes a project code to the implementing component.
 */
public interface CodeListener {
    void setCode(String projectCode);
}
