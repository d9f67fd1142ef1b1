/*
 * Builds a QueryViewModel around the repository given to its constructor. create ignores the
 * requested class and always returns a QueryViewModel, so this factory serves only that type.
 */
package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.inspection.repository.AttachmentRepository;

public class QueryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final AttachmentRepository repository;

    public QueryViewModelFactory(
            AttachmentRepository repository
    ) {
        this.repository = repository;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new app.viewmodel2.QueryViewModel(
                repository
        );
    }
}
