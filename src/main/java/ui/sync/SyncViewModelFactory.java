/*
 * Supplies ViewModelProvider with SyncViewModel instances that share one LocationRepository.
 * create ignores the requested class and always returns a SyncViewModel, cast unchecked to the
 * requested type.
 */
package ui.sync;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

public class SyncViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final LocationRepository repository;

    public SyncViewModelFactory(LocationRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SyncViewModel(this.repository);
    }
}
