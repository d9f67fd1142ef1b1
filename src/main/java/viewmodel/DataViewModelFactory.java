/*
 * Lets ViewModelProvider create a DataViewModel holding the given ReportRepository, which it could
 * not do itself because the view model has no no-argument constructor.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository3.ReportRepository;

public class DataViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ReportRepository repository;

    public DataViewModelFactory(ReportRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T
    create(Class<T> modelClass) {
        // The requested class is not checked; every request gets a DataViewModel, cast unchecked
        // to T.
        return (T) new DataViewModel(repository);
    }
}
