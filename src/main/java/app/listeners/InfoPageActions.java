/*
 * Each method is one user action on the info page, passed up to the host. The two openForm
 * overloads differ only in which WelsaZa type they take, so the compiler picks one from the
 * argument's class. The map is sent with its snags grouped under String keys.
 */
package app.listeners;

import java.util.List;
import java.util.Map;

import app.checklist2.Inspection;
import app.ncr2.Ncr;
import model2.Snag;

/**
 * The host of the info page and the lists opened from it (pending items, server setting,
 * images, capture and plan-mode switches).
 */
public interface InfoPageActions {

    void openSnag(Snag snag);

    void showMap(String filterText, Map<String, List<Snag>> norbenixByPlan);

    void openNcr(Ncr ncr);

    void openChecklist(Inspection checklist, String checklistName, boolean editable);

    void openForm(app.form3.WelsaZa form, String formName, boolean editable);

    void openForm(app.model.WelsaZa form, String registryName, boolean editable);

    void saveServerSettings(String serverAddress, int timeoutSeconds);

    void onImageSelected(Object image);

    void setCaptureLocation(boolean captureLocation);

    void setPlanMode(boolean planMode);
}
