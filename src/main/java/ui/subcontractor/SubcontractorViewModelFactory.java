/*
 * Builds SubcontractorViewModel instances around one SnagRepository for ViewModelProvider. create
 * ignores the requested class and always returns a SubcontractorViewModel, cast unchecked to the
 * requested type.
 */
package ui.subcontractor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.SnagRepository;

public class SubcontractorViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final SnagRepository repository;

    public SubcontractorViewModelFactory(SnagRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SubcontractorViewModel(this.repository);
    }
}
