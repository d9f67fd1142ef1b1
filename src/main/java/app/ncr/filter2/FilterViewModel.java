/*
 * A thin ViewModel that passes status-count queries straight to InspectionRepository and returns
 * its per-status summary maps, unchanged, for the given project, plan and filter values.
 */
package app.ncr.filter2;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.repository4.InspectionRepository;

public class FilterViewModel extends ViewModel {
    private final InspectionRepository repository;

    public FilterViewModel(InspectionRepository repository){
        this.repository = repository;
    }

    public List<Map<String, Object>> queryCounts(String projectId, String planId, String category, String subcontractorName, String packageName){
        return repository.getSummary(projectId, planId, category, subcontractorName, packageName);
    }
}
