/*
 * Passes checklist lookups to RecordRepository and per-plan totals to ReportRepository. It keeps
 * no state beyond the two repositories given to its constructor.
 */
package app.checklist;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import repository.RecordRepository;
import app.repository.ReportRepository;

/**
 * It is a ViewModel for {@link ChecklistGroupFragment} and {@link RegistryFormsFragment}.
 *
 * It is responsible of communication between a fragment and the repository.
 */
public class RegistryFormsViewModel extends ViewModel {

    private final RecordRepository checklistRepository;
    private final ReportRepository countRepository;

    public RegistryFormsViewModel(RecordRepository checklistRepository, ReportRepository countRepository) {
        this.checklistRepository = checklistRepository;
        this.countRepository = countRepository;
    }

    /**
     * Callers look up the checklist's own ID as the key in the returned map.
     */
    public Map<Long, Integer> getCounts(long checklistId, long floorPlanId) {
        return countRepository.getTotals(checklistId, floorPlanId);
    }

    /**
     * ChecklistGroupFragment passes its group name as label, together with its search text, which
     * may be empty.
     */
    public List<Checklist>  searchChecklists(String projectId, String label, String searchQuery) {
        return checklistRepository.findRecordsFiltered(projectId, label, searchQuery);
    }

    public Checklist getChecklist(String projectId, long checklistId) {
        return checklistRepository.findRecord(projectId, checklistId);
    }

    /**
     * RegistryFormsFragment passes its search text here, which is empty when nothing has been
     * typed.
     */
    public List<Checklist> getChecklistsByGroup(String projectId, String query) {
        return checklistRepository.findRecordsByKey(projectId, query);
    }
}
