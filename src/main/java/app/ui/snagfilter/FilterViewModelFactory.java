/*
 * Builds FilterViewModel with a ReportRepository through ViewModelProvider. create does not check
 * modelClass and returns a new FilterViewModel around the one repository on every call.
 */
package app.ui.snagfilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository3.ReportRepository;

public class FilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ReportRepository repository;

    public FilterViewModelFactory(ReportRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FilterViewModel(repository);
    }
}
