package app.listeners;

import model2.Signee;

/**
 * Callback contract for a plan view that holds text and at most one signee.
 */
public interface PlanListener {
    String getProject();

    String getProjectId();

    Signee getSelected();

    Signee getSelectedSignee();

    Signee getSignee();

    void onManagerClick();

    void onSigneeSelected(Signee signee);

    void openSigneePicker();

    void setScreenTitle(String text);
}
