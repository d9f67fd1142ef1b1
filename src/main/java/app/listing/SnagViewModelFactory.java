/*
 * Builds SnagViewModel instances for ViewModelProvider from five repositories that it holds from
 * construction. ViewModelProvider calls create only when its owner has no stored instance yet, so
 * later requests from the same fragment reuse one view model.
 */
package app.listing;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.inspection.repository.AttachmentRepository;
import app.repository4.InspectionRepository;
import app.repository5.ReportRepository;

public class SnagViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ReportRepository snagRepository;
    private final app.repository.ReportRepository itemRepository;
    private final AttachmentRepository formRepository;
    private final InspectionRepository registryRepository;
    private final app.repository3.ReportRepository commentRepository;

    public SnagViewModelFactory(ReportRepository snagRepository,
                                app.repository.ReportRepository itemRepository,
                                AttachmentRepository formRepository,
                                InspectionRepository registryRepository,
                                app.repository3.ReportRepository commentRepository) {

        this.snagRepository = snagRepository;
        this.itemRepository = itemRepository;
        this.formRepository = formRepository;
        this.registryRepository = registryRepository;
        this.commentRepository = commentRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked: every request gets a SnagViewModel, cast unchecked to T, with
        // the repositories passed in constructor order.
        return (T) new SnagViewModel(snagRepository, itemRepository, formRepository, registryRepository, commentRepository);
    }
}
