package app.listeners;

import app.form2.ProjectForm;
import app.form3.WelsaZa;
import java.util.Date;
import java.util.List;
import model2.SnagLocation;

/**
 * Callbacks between a project screen and its logic; getRegistryForms and
 * onRegistryFormsLoaded pass WelsaZa lists.
 */
public interface ProjectCallbacks {
    Date getLastUpdated();

    List<WelsaZa> getRegistryForms();

    SnagLocation getSelectedLocation();

    String getSelectedProjectId();

    ProjectForm getSelectedRegistry();

    boolean isShowHidden();

    void onRegistryFormsLoaded(List<WelsaZa> forms);

    void onWelsaZaSelected(WelsaZa form, String title);

    void setGpsAvailable(boolean loading);
}
