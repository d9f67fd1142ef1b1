package app.listeners;

import model2.Signee;

/**
 * The signee picker's host: the project, the signee selected, the picker and the screen title.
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
