/*
 * Holds one repository and gives it to a new NcrOriginatorFilterViewModel on every create call.
 */
package app.ncr.filter;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository4.InspectionRepository;

/**
 * Supplies the repository to NcrOriginatorFilterViewModel.
 */
public class NcrOriginatorFilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final InspectionRepository repository;

    public NcrOriginatorFilterViewModelFactory(InspectionRepository repository) {
        this.repository = repository;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored, so callers must request only NcrOriginatorFilterViewModel; the
        // unchecked cast is correct only for that class or one of its supertypes.
        return (T) new NcrOriginatorFilterViewModel(repository);
    }
}
