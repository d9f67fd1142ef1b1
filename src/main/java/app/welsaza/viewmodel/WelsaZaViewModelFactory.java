package app.welsaza.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.inspection.repository.AttachmentRepository;

/**
 * Ignores the requested class and always builds a WelsaZaViewModel, so it must only be used
 * for that type.
 */
public class WelsaZaViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final AttachmentRepository repository;

    public WelsaZaViewModelFactory(AttachmentRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new WelsaZaViewModel(repository);
    }
}
