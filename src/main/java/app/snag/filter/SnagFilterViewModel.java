/*
 * Gives the snag filter screen access to two repositories. Snag search goes to
 * InspectionRepository, while the text, description and grouped cost-code lookups go to
 * SnagRepository, each passed straight through with its arguments.
 */
package app.snag.filter;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import model2.CostCode;

import repository2.SnagRepository;

import app.repository4.InspectionRepository;

import app.ncr2.Ncr;

public class SnagFilterViewModel extends ViewModel {

    private final SnagRepository service;
    private final InspectionRepository repository;

    public SnagFilterViewModel(InspectionRepository repository, SnagRepository service) {
        this.repository = repository;
        this.service = service;
    }

    /**
     * Fills only work zone, assignment, status, page number and sort order; the four other search
     * criteria are passed as null.
     */
    public List<Ncr> findNorbenix(String workZoneId, String assignment, String status, String searchCriteriaPageNo, String sortColumnName, String sortColumnOrder) {
        return repository.search(workZoneId, null, null, null, null, assignment, status, searchCriteriaPageNo,
                sortColumnName, sortColumnOrder);
    }

    public String getPreference(String preferenceName, String projectId) {
        return service.getSnagText(preferenceName, projectId);
    }

    public String getSetting(String settingName, String projectId) {
        return service.getSnagDescription(settingName, projectId);
    }

    public Map<String, List<CostCode>> getChecklistAttachments(String type, String projectId) {
        return service.getNorbenixByGroup(type, projectId);
    }
}
