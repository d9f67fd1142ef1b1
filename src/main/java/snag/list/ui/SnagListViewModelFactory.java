/*
 * Builds SnagListViewModel instances for ViewModelProvider; it holds the five repositories the
 * view model needs and passes the same instances to each view model it creates.
 */
package snag.list.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;
import repository2.ReportRepository;
import repository2.SyncRepository;

public class SnagListViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final SyncRepository session;

    private final LocationRepository locationRepo;

    private final app.repository5.ReportRepository snagQuery;

    private final ReportRepository snagRepo;

    private final app.repository.StatsRepository summaryRepo;

    public SnagListViewModelFactory(SyncRepository session, LocationRepository locationRepo, app.repository5.ReportRepository snagQuery, ReportRepository snagRepo, app.repository.StatsRepository summaryRepo) {
        this.session = session;
        this.locationRepo = locationRepo;
        this.snagQuery = snagQuery;
        this.snagRepo = snagRepo;
        this.summaryRepo = summaryRepo;
    }

    /**
     * Ignores modelClass and always constructs a SnagListViewModel, so it serves requests for that
     * class, which is the only class the fragment asks for.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SnagListViewModel(session, locationRepo, snagQuery, snagRepo, summaryRepo);
    }
}
