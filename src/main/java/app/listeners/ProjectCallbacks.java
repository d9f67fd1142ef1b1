package app.listeners;

import java.util.Date;
import java.util.List;

import app.form2.ProjectForm;
import app.form3.WelsaZa;
import model2.SnagLocation;

/**
 * Callbacks between a project screen and its logic; getForms and showForms pass WelsaZa
 * lists.
 */
public interface ProjectCallbacks {
    void showForms(List<WelsaZa> forms);
    Date getLastUpdated();
    boolean hasPendingChanges();
    String getProjectName();
    SnagLocation getLocation();
    ProjectForm getProjectForm();
    void setLoading(boolean loading);
    void showFormDetail(WelsaZa form, String title);
    List<WelsaZa> getForms();
}
