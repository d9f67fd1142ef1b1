/*
 * Builds SnagViewModel from the five repositories it was given, because that class has no
 * no-argument constructor for the default factory to call.
 */
package app.locationsearch;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;

import app.repository.StatsRepository;

public class SnagViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository projectRepo;
    private final ReportRepository jobRepo;
    private final JobRepository floorPlanRepo;
    private final app.repository5.ReportRepository snagRepo;
    private final StatsRepository checklistRepo;


    public SnagViewModelFactory(final LocationRepository projectRepo, final ReportRepository jobRepo, final JobRepository floorPlanRepo, final app.repository5.ReportRepository snagRepo, final StatsRepository checklistRepo) {
        this.projectRepo = projectRepo;
        this.jobRepo = jobRepo;
        this.floorPlanRepo = floorPlanRepo;
        this.snagRepo = snagRepo;
        this.checklistRepo = checklistRepo;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted, so the result is always a SnagViewModel and the unchecked
        // cast suits only requests for that class. Each call makes a new instance sharing the same
        // repository objects.
        return (T) new SnagViewModel(projectRepo, jobRepo, floorPlanRepo, snagRepo, checklistRepo);
    }
}
