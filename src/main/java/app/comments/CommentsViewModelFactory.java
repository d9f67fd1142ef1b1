/*
 * Holds the five comment repositories and hands them to a new CommentsViewModel whenever create is
 * called. ViewModelProvider calls create only when its owner has no CommentsViewModel stored yet.
 */
package app.comments;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository4.ProjectRepository;

/**
 * Creates CommentsViewModel instances with the comment repositories.
 */
public class CommentsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final app.repository5.ItemRepository snagComments;
        private final app.repository.ItemRepository checklistComments;
        private final app.inspection.repository.ItemRepository formComments;
        private final ProjectRepository ncrComments;
    private final app.repository3.ItemRepository formAttachments;

    /**
     * Parameter order matches the CommentsViewModel constructor, which receives them unchanged.
     */
    public CommentsViewModelFactory(app.repository5.ItemRepository norbenix, app.repository.ItemRepository checks, app.inspection.repository.ItemRepository forms, ProjectRepository ncrs, app.repository3.ItemRepository attachments) {
            snagComments = norbenix;
            checklistComments = checks;
            formComments = forms;
            ncrComments = ncrs;
        formAttachments = attachments;
        }

    /**
     * modelClass is ignored, so the cast holds only when CommentsViewModel or one of its
     * supertypes is requested.
     */
    @Override
    public @NonNull <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new CommentsViewModel(snagComments, checklistComments, formComments, ncrComments, formAttachments);
        }
}
