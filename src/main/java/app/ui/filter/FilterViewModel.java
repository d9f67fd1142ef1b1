/*
 * Serves two lookups for the filter screen, each handed straight to a repository given at
 * construction: a page of record maps from ReportRepository and a Project found by name through
 * LocationRepository.
 */
package app.ui.filter;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.Project;
import model2.WorkflowState;

import repository2.LocationRepository;
import app.repository5.ReportRepository;

public class FilterViewModel extends ViewModel {
    private final LocationRepository repository;
    private final ReportRepository dataSource;
    public FilterViewModel(LocationRepository repository, ReportRepository dataSource) {
        this.repository = repository;
        this.dataSource = dataSource;
    }
    /**
     * All fifteen arguments go unchanged and in the same order to loadRecordsPage, so any
     * filtering, sorting, grouping and limiting happens in that repository.
     */
    public List<Map<String, Object>> filterNorbenix(String projectName, WorkflowState workflowState, String location, String category,
                                                 String trade, Date startDate, Date endDate, String sortBy,
                                                 boolean remarkable, boolean snaggable, String groupBy, String groupOrder,
                                                 boolean includeSubLocations, boolean includeClosedSnag, long limit) {
        return this.dataSource.loadRecordsPage(projectName, workflowState, location, category, trade, startDate, endDate, sortBy,
                remarkable, snaggable, groupBy, groupOrder, includeSubLocations, includeClosedSnag, limit);
    }
    /**
     * Returns the result of LocationRepository.getLocation for the project name as it stands.
     */
    public Project findItem(String projectName) {
        return this.repository.getLocation(projectName);
    }

}
