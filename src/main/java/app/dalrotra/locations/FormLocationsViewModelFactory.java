/*
 * Builds FormLocationsViewModel instances for ViewModelProvider. It holds the six repository
 * references given at construction and passes them all, in the same order, to the view model
 * constructor on each create call.
 */
package app.dalrotra.locations;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository2.RepositoryProvider;
import app.repository3.LookupRepository;
import app.repository3.RangeRepository;
import app.repository3.ReportRepository;

import repository2.JobRepository;
import repository2.LocationRepository;

public class FormLocationsViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final JobRepository projectRepository;

    private final ReportRepository formRepository;
    private final LookupRepository gpsCaptureRepository;
    private final RangeRepository locationRepository;
    private final RepositoryProvider settingsRepository;

    private final LocationRepository dataSource;

    public FormLocationsViewModelFactory(LocationRepository dataSource, JobRepository projectRepository, ReportRepository formRepository, LookupRepository gpsCaptureRepository, RangeRepository locationRepository, RepositoryProvider settingsRepository) {
        this.dataSource = dataSource;
        this.projectRepository = projectRepository;
        this.formRepository = formRepository;
        this.gpsCaptureRepository = gpsCaptureRepository;
        this.locationRepository = locationRepository;
        this.settingsRepository = settingsRepository;
    }

    /**
     * Ignores modelClass and always builds a FormLocationsViewModel, so the unchecked cast only
     * holds when that class is requested; asking for any other type fails with ClassCastException
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FormLocationsViewModel(dataSource, projectRepository, formRepository, gpsCaptureRepository, locationRepository, settingsRepository);
    }
}
