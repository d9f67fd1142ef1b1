/*
 * Builds ReportViewModel with the two repositories given to this factory.
 */
package app.report;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class ReportViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ReportRepository source;
    private final LocationRepository repository;

    public ReportViewModelFactory(final LocationRepository repository, final ReportRepository source) {

        this.repository = repository;
        this.source = source;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {

        // Any requested class gets a ReportViewModel; the unchecked cast only holds when
        // ReportViewModel is requested.
        return (T) new ReportViewModel(repository, source);
    }
}
