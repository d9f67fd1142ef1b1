/*
 * Synchronous lookup layer for the form locations fragment. Each method passes its arguments
 * unchanged to exactly one repository and returns that repository's result. It keeps no state
 * beyond the repository references set once in the constructor.
 */
package app.dalrotra.locations;

import androidx.lifecycle.ViewModel;

import app.form2.ProjectForm;
import app.form3.FieldLocation;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.repository2.RepositoryProvider;
import app.repository3.LookupRepository;
import app.repository3.RangeRepository;
import app.repository3.ReportRepository;

import java.util.List;
import java.util.Map;

import model2.DrawingPlan;

import repository2.JobRepository;
import repository2.LocationRepository;

public class FormLocationsViewModel extends ViewModel {
    private JobRepository projectRepository;
    private ReportRepository formRepository;
    private LookupRepository gpsCaptureRepository;
    private RangeRepository locationRepository;
    private RepositoryProvider settingsRepository;

    /**
     * The parameter order matches the factory's create call, which passes the same six references.
     */
    public FormLocationsViewModel(LocationRepository dataSource, JobRepository projectRepository, ReportRepository formRepository, LookupRepository gpsCaptureRepository, RangeRepository locationRepository, RepositoryProvider settingsRepository) {
        this.projectRepository = projectRepository;
        this.formRepository = formRepository;
        this.gpsCaptureRepository = gpsCaptureRepository;
        this.locationRepository = locationRepository;
        this.settingsRepository = settingsRepository;
    }

    /**
     * The result is keyed by form id; the fragment uses it as its coordinate source for markers.
     */
    public Map<Long, WelsaZaField> getLocations(String projectId, String elementName) {
        return locationRepository.findByRange(projectId, elementName);
    }

    public DrawingPlan getProject(String projectId) {
        return projectRepository.getJobByReference(projectId);
    }

    /**
     * All seven strings are forwarded in the order given, so the caller's argument order is what
     * counts: the fragment passes its project id first and the plan id fifth.
     */
    public List<WelsaZa> getForms(String sortOrderType, String dalroTraId, String discipline, String criteria, String projectId, String order, String otherCriteria) {
        return formRepository.getRecordsByGroup(sortOrderType, dalroTraId, discipline, criteria, projectId, order, otherCriteria);
    }

    /**
     * Form id to GPS capture for one plan; a form with no key here gets no marker.
     */
    public Map<Long, FieldLocation> getGpsCaptures(String projectId) {
        return gpsCaptureRepository.findByName(projectId);
    }

    public ProjectForm getSettings(String scopeId, String methodId) {
        return settingsRepository.getEntry(scopeId, methodId);
    }
}
