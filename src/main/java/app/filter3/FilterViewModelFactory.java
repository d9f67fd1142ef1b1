/*
 * Builds FilterViewModel with the two repositories given at construction. create ignores the
 * requested class and always returns a FilterViewModel, so asking for any other class fails with
 * ClassCastException where the result is used.
 */
package app.filter3;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class FilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final LocationRepository projectRepository;
    private final ReportRepository filterRepository;

    public FilterViewModelFactory(final LocationRepository projectRepository, final ReportRepository filterRepository) {


        this.projectRepository = projectRepository;
        this.filterRepository = filterRepository;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {

        return (T) new FilterViewModel(projectRepository, filterRepository);
    }
}
