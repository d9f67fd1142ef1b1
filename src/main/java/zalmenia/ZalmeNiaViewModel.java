/*
 * Passes the fragment's lookups straight to four repositories, one repository per method, and
 * keeps no state beyond those references. In database mode the fragment calls getChecklist,
 * getSite, getLocationDetails and queryItems in that order, each step using ids taken from the
 * previous result.
 */
package zalmenia;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import model2.DrawingPlan;
import model2.Project;

import repository.RecordRepository;
import app.repository.ReportRepository;
import repository2.JobRepository;
import repository2.LocationRepository;

public class ZalmeNiaViewModel extends ViewModel {

    private final ReportRepository itemRepository;
    private final RecordRepository locationRepository;
    private JobRepository checklistRepository;
    private LocationRepository database;

    public ZalmeNiaViewModel(LocationRepository database, JobRepository checklistRepository, ReportRepository itemRepository, RecordRepository locationRepository) {
        super();
        this.database = database;
        this.checklistRepository = checklistRepository;
        this.itemRepository = itemRepository;
        this.locationRepository = locationRepository;
    }

    public Checklist getLocationDetails(final String projectId, final long locationId) {
        return locationRepository.findRecord(projectId, locationId);
    }

    /**
     * Forwards the filters to queryRecords, filling the five slots after snagListId with null and
     * the next with false, and passing checklistId after those.
     */
    public List<Inspection> queryItems(final String projectId, final long checklistId, final String snagListId, final String orderBy, final boolean isOrder, final String userVisibility, final long housetypeId, final String module) {
        return itemRepository.queryRecords(projectId, snagListId, null, null, null, null, null, false, checklistId, orderBy, isOrder, userVisibility, housetypeId, module);
    }

    public DrawingPlan getChecklist(final String checklistId) {
        return checklistRepository.getJobByReference(checklistId);
    }

    public Project getSite(long projectId) {
        return database.getLocationById(projectId);
    }
}
