/*
 * Lets ViewModelProvider build LocationsViewModel, which needs constructor arguments. The six
 * repositories are captured once at construction, and every call to create passes those same
 * instances into a new LocationsViewModel.
 */
package app.locations2;


import app.checklist.repository.ChecklistRepository;
import app.inspection.repository.AttachmentRepository;
import app.inspection.repository.FieldValueRepository;
import app.inspection.repository.SnagRepository;
import repository2.JobRepository;
import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LocationsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository database;
    private final JobRepository projectRepository;
    private final AttachmentRepository formRepository;
    private final SnagRepository locationRepository;
    private final FieldValueRepository gpsRepository;
    private final ChecklistRepository settingsRepository;

    public LocationsViewModelFactory(LocationRepository database, JobRepository projectRepository, AttachmentRepository formRepository, SnagRepository locationRepository, FieldValueRepository gpsRepository, ChecklistRepository settingsRepository) {
        this.database = database;
        this.projectRepository = projectRepository;
        this.formRepository = formRepository;
        this.locationRepository = locationRepository;
        this.gpsRepository = gpsRepository;
        this.settingsRepository = settingsRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // ViewModelProvider calls this only when its store has no instance for the requested key,
        // so a recreated fragment gets its existing view model back rather than a new one.
        return (T) new LocationsViewModel(database, projectRepository, formRepository, locationRepository, gpsRepository, settingsRepository);
    }
}
