package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.ReportRepository;

/**
 * Lets ViewModelProvider build QueryViewModel with a repository argument. create ignores
 * modelClass and always returns a QueryViewModel, so it should be asked only for that class.
 */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ReportRepository repository;

    public ViewModelFactory(ReportRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new QueryViewModel(repository);
    }
}
