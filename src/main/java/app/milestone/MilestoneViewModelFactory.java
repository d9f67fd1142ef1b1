package app.milestone;


import app.repository.ReportRepository;

import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds MilestoneViewModel with both repositories, whatever modelClass is asked for.
 */
public class MilestoneViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final LocationRepository database;
    private final ReportRepository repository;

    public MilestoneViewModelFactory(LocationRepository locationRepository, ReportRepository reportRepository) {
        this.database = locationRepository;
        this.repository = reportRepository;
    }

    /**
     * Creates a new instance of the given {@code Class}.
     * <p>
     *
     * @param modelClass a {@code Class} whose instance is requested
     * @return a newly created ViewModel
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Unchecked cast: a request for any other ViewModel class gets a MilestoneViewModel and
        // fails at the caller's use.
        return (T) new MilestoneViewModel(database, repository);
    }
}
