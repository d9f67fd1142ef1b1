/*
 * Exposes two read operations to the filter screens. queryItems passes every filter setting
 * unchanged to the report repository and returns its grouped rows as maps. findProject looks up a
 * project by id through the location repository. The view model holds no state beyond the two
 * repositories, which its factory supplies.
 */
package app.filter4;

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
     * Arguments are forwarded in the same order, and each row's map keys are whatever
     * loadGroupedRecords produces.
     */
    public List<Map<String, Object>> queryItems(String projectId, WorkflowState statusFilter, String checklistFilter,
                                                        String locationFilterValue, String snaggedByFilter, Date fromDate, Date toDate, String groupBy, boolean myItems, boolean myImagesFilter, String snagCategory1,
                                                        String snagCategory2, boolean showOpenItems, String searchText) {
        return dataSource.loadGroupedRecords(projectId, statusFilter, checklistFilter, locationFilterValue, snaggedByFilter, fromDate, toDate, groupBy,
                myItems, myImagesFilter, snagCategory1, snagCategory2, showOpenItems, searchText);
    }

    public Project findProject(String projectId) {
        return repository.getLocation(projectId);
    }
}
