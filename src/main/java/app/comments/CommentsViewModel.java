/*
 * Wraps five repositories and returns each one's list unchanged for CommentsDialogFragment. NCR
 * comments come from getAll(); the other four come from getItems().
 */
package app.comments;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.checklist2.InspectionComment;
import app.form3.WelsaZaComment;
import app.ncr2.NcrComment;
import app.repository4.ProjectRepository;
import model2.SnagComment;

public class CommentsViewModel extends ViewModel {

    private final app.repository5.ItemRepository snagComments;
    private final app.repository.ItemRepository checklistComments;
    private final app.inspection.repository.ItemRepository formComments;
    private final ProjectRepository ncrComments;
    private final app.repository3.ItemRepository formAttachments;

    /**
     * Argument order: snag, checklist, form, NCR, attachments. CommentsViewModelFactory passes
     * them in this order.
     */
    public CommentsViewModel(app.repository5.ItemRepository norbenix, app.repository.ItemRepository checks, app.inspection.repository.ItemRepository forms, ProjectRepository ncrs, app.repository3.ItemRepository attachments) {
        snagComments = norbenix;
        checklistComments = checks;
        formComments = forms;
        ncrComments = ncrs;
        formAttachments = attachments;
    }

    public List<InspectionComment> getChecklistComments() {
        return checklistComments.getItems();
    }

    /**
     * Attachments come back as app.form3.WelsaZaComment objects, which CommentsListAdapter shows
     * by their comment text.
     */
    public List<WelsaZaComment> getFormAttachments() {
        return formAttachments.getItems();
    }

    public List<NcrComment> getNcrComments() {
        return ncrComments.getAll();
    }

    /**
     * Uses the app.model WelsaZaComment type, unlike getFormAttachments.
     */
    public List<app.model.WelsaZaComment> getFormComments() {
        return formComments.getItems();
    }

    public List<SnagComment> getSnagComments() {
        return snagComments.getItems();
    }

}
