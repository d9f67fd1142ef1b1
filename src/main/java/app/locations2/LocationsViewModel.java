/*
 * Serves the locations screen's data by passing each query to one injected repository and
 * returning its result unchanged. The exception is getLocationStatus, which keeps the last loaded
 * field-location map with the plan id it was loaded for. That map is reused while the same plan id
 * is requested. Instances are built by LocationsViewModelFactory.
 */
package app.locations2;


import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.checklist.repository.ChecklistRepository;
import app.inspection.repository.AttachmentRepository;
import app.inspection.repository.FieldValueRepository;
import app.inspection.repository.SnagRepository;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.registry2.RegistryDefinition;
import model2.DrawingPlan;
import repository2.JobRepository;
import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;

public class LocationsViewModel extends ViewModel {

    /**
     * Single-entry cache that only getLocationStatus reads and writes; the map and its plan id are
     * always replaced together.
     */
    private Map<Long, FieldLocation> locationsCache;
    private String locationsCachePlanId;

    private final SnagRepository locationRepository;
    private final AttachmentRepository formRepository;
    private JobRepository projectRepository;
    private final FieldValueRepository gpsRepository;
    private final ChecklistRepository settingsRepository;

    public LocationsViewModel(LocationRepository database, JobRepository projectRepository, AttachmentRepository formRepository, SnagRepository locationRepository, FieldValueRepository gpsRepository, ChecklistRepository settingsRepository) {
        super();

        this.projectRepository = projectRepository;
        this.formRepository = formRepository;
        this.locationRepository = locationRepository;
        this.gpsRepository = gpsRepository;
        this.settingsRepository = settingsRepository;
    }

    /**
     * The fragment looks entries up by form row id and reads their GPS latitude and longitude.
     */
    public Map<Long, WelsaZaField> getGpsLocations(String projectId, String fieldKey) {
        return gpsRepository.getValuesByKey(projectId, fieldKey);
    }

    public DrawingPlan getProject(String projectId) {
        return projectRepository.getJobByReference(projectId);
    }

    public List<WelsaZa> getRegistryForms(String projectId, String registryId, String subcontractor, String subcontractPackage, String planId, String discipline, String status) {
        return formRepository.getAttachmentList(projectId, registryId, subcontractor, subcontractPackage, planId, discipline, status);
    }

    /**
     * Cached per plan id; a call with a different plan id reloads the map for that plan.
     */
    public Map<Long, FieldLocation> getLocationStatus(String planId) {
        // Objects.equals treats two null plan ids as equal. Only the previous plan is remembered,
        // so calls with plan ids A, A, B, A query the repository three times.
        if (locationsCache == null || !Objects.equals(locationsCachePlanId, planId)) {
            locationsCache = locationRepository.getNorbenixByKey(planId);
            locationsCachePlanId = planId;
        }

        return locationsCache;
    }

    public RegistryDefinition getProjectSettings(String projectId) {
        return settingsRepository.parseFilter(projectId);
    }
}
