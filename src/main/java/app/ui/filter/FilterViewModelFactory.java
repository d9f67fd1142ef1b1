/*
 * Builds FilterViewModel instances that share the two repositories passed in, because the default
 * NewInstanceFactory only calls no-argument constructors.
 */
package app.ui.filter;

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
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored; asking for any other ViewModel type makes the unchecked cast fail
        // in the caller.
        return (T) new FilterViewModel(this.repository, this.dataSource);
    }
}
