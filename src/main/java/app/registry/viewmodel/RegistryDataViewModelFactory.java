/*
 * Builds a RegistryDataViewModel over one shared repository.
 */
package app.registry.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.ReportRepository;

public class RegistryDataViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ReportRepository repository;

    public RegistryDataViewModelFactory(ReportRepository repository) {
        this.repository = repository;
    }

    /**
     * modelClass is ignored, so the cast holds only for a RegistryDataViewModel request.
     */
    @Override
    public @NonNull <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new RegistryDataViewModel(repository);
    }
}
