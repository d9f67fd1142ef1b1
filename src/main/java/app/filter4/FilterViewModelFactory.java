/*
 * Builds FilterViewModel instances with the two repositories given to this factory's constructor,
 * so the view model can take constructor arguments through ViewModelProvider.
 */
package app.filter4;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;
import app.repository5.ReportRepository;

public class FilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository repository;
    private final ReportRepository dataSource;

    public FilterViewModelFactory(LocationRepository repository, ReportRepository dataSource) {
        this.repository = repository;
        this.dataSource = dataSource;
    }

    /**
     * Ignores modelClass and returns a FilterViewModel every time, so this factory suits requests
     * for that class only.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new FilterViewModel(repository, dataSource);
    }
}
