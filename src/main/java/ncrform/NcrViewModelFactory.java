package ncrform;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository4.InspectionRepository;
import app.repository4.ItemRepository;
import app.repository4.SiteRepository;
import repository2.ChecklistRepository;
import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;
import repository2.SnagRepository;

/**
 * Builds the AddNcrViewModel of one project with its repositories.
 */
public class NcrViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final String projectId;
    private final LocationRepository projectRepository;
    private final JobRepository planRepository;
    private final ReportRepository locationRepository;
    private final ChecklistRepository signeeRepository;
    private final SnagRepository tradePackageRepository;
    private final ItemRepository categoryRepository;
    private final InspectionRepository ncrRepository;
    private final SiteRepository fileRepository;

    public NcrViewModelFactory(String projectId, LocationRepository projectRepository, JobRepository planRepository,
                               ReportRepository locationRepository, ChecklistRepository signeeRepository,
                               SnagRepository tradePackageRepository, ItemRepository categoryRepository,
                               InspectionRepository ncrRepository, SiteRepository fileRepository) {
        this.projectId = projectId;
        this.projectRepository = projectRepository;
        this.planRepository = planRepository;
        this.locationRepository = locationRepository;
        this.signeeRepository = signeeRepository;
        this.tradePackageRepository = tradePackageRepository;
        this.categoryRepository = categoryRepository;
        this.ncrRepository = ncrRepository;
        this.fileRepository = fileRepository;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new AddNcrViewModel(projectId, projectRepository, planRepository, locationRepository,
                signeeRepository, tradePackageRepository, categoryRepository, ncrRepository, fileRepository);
    }
}
