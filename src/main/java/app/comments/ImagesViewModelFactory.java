/*
 * Holds the five image repositories and hands them to a new ImagesViewModel whenever create is
 * called.
 */
package app.comments;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.inspection.repository.AnswerRepository;
import app.repository.ChecklistRepository;
import app.repository3.RecordRepository;
import app.repository4.SiteRepository;
import app.repository5.ListRepository;

public class ImagesViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ListRepository snagImages;
    private final ChecklistRepository checklistImages;
    private final AnswerRepository formImages;
    private final SiteRepository ncrImages;
    private final RecordRepository formAttachmentImages;

    /**
     * Each argument is stored under its type's field and passed to ImagesViewModel in that
     * constructor's order.
     */
    public ImagesViewModelFactory(ListRepository snagImages, ChecklistRepository checkImages, AnswerRepository attachments, SiteRepository ncrImages, RecordRepository formImages) {
        this.snagImages = snagImages;
        this.checklistImages = checkImages;
        this.formImages = attachments;
        this.ncrImages = ncrImages;
        this.formAttachmentImages = formImages;
    }

    /**
     * modelClass is ignored, so the cast holds only when ImagesViewModel or one of its supertypes
     * is requested.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ImagesViewModel(snagImages, checklistImages, formImages, ncrImages, formAttachmentImages);
    }
}
