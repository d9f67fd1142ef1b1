package snaglocations;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.JobRepository;
import repository2.LocationRepository;

/**
 * Builds SnagLocationsViewModel with its repositories, because the default factory can only call
 * a no-argument constructor.
 */
public class SnagLocationsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository locationRepo;

    private final JobRepository planRepo;

    private final app.repository5.ReportRepository snagQuery;

    public SnagLocationsViewModelFactory(LocationRepository locationRepo, JobRepository planRepo, app.repository5.ReportRepository snagQuery) {
        this.locationRepo = locationRepo;
        this.planRepo = planRepo;
        this.snagQuery = snagQuery;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SnagLocationsViewModel(locationRepo, planRepo, snagQuery);
    }
}
