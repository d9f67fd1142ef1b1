/*
 * Wraps five repositories and returns each one's image list unchanged. Each getter calls a
 * different repository method: getItems, getRecords, getAll or getAnswers. ImagesDialogFragment
 * reads all five while building its list.
 */
package app.comments;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.checklist2.ChecklistAttachment;
import app.inspection.repository.AnswerRepository;
import app.model.Attachment;
import app.ncr2.NcrFile;
import app.repository.ChecklistRepository;
import app.repository3.RecordRepository;
import app.repository4.SiteRepository;
import app.repository5.ListRepository;

public class ImagesViewModel extends ViewModel {

    private final ListRepository snagImages;
    private final ChecklistRepository checklistImages;
    private final AnswerRepository formImages;
    private final SiteRepository ncrImages;
    private final RecordRepository formAttachmentImages;

    /**
     * The AnswerRepository backs getFormImages and the RecordRepository backs
     * getFormAttachmentImages, whatever the parameter names say.
     */
    public ImagesViewModel(ListRepository snagImages, ChecklistRepository checkImages, AnswerRepository attachments, SiteRepository ncrImages, RecordRepository formImages) {
        this.snagImages = snagImages;
        this.checklistImages = checkImages;
        this.formImages = attachments;
        this.ncrImages = ncrImages;
        this.formAttachmentImages = formImages;
    }

    public List<ChecklistAttachment> getChecklistImages() {
        return checklistImages.getItems();
    }

    public List<app.form3.Attachment> getFormAttachmentImages() {
        return formAttachmentImages.getRecords();
    }

    public List<NcrFile> getNcrImages() {
        return ncrImages.getAll();
    }

    public List<Attachment> getFormImages() {
        return formImages.getAnswers();
    }

    /**
     * Typed as Object because the snag list can hold several attachment types.
     */
    public List<Object> getSnagImages() {
        return snagImages.getItems();
    }

}
