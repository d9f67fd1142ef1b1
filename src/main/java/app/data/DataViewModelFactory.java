/*
 * Lets ViewModelProvider build a DataViewModel around a ReportRepository supplied at construction.
 */
package app.data;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository3.ReportRepository;

public class DataViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ReportRepository repository;

    public DataViewModelFactory(ReportRepository repository) {
        this.repository = repository;
    }

    /**
     * modelClass is not consulted: every request gets a new DataViewModel.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new DataViewModel(repository);
    }
}
