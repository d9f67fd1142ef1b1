/*
 * Builds RegistryViewModel instances for ViewModelProvider from the two repositories passed in.
 * create ignores the requested class and casts a new RegistryViewModel to T, so only
 * RegistryViewModel may be requested.
 */
package app.registry;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.checklist.repository.ChecklistRepository;
import app.repository2.RepositoryProvider;

public class RegistryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final RepositoryProvider localRepository;
    private final ChecklistRepository remoteRepository;

    public RegistryViewModelFactory(ChecklistRepository remoteRepository, RepositoryProvider localRepository) {
        this.remoteRepository = remoteRepository;
        this.localRepository = localRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new RegistryViewModel(remoteRepository, localRepository);
    }
}
