/*
 * Connects the filter screen to two repositories and passes every call straight through without
 * changing it. queryFilters hands all fifteen criteria, in order, to ReportRepository.loadRecords
 * and returns the rows as maps. getProject resolves a reference through
 * LocationRepository.getLocation. The constructor takes arguments, so instances come from
 * FilterViewModelFactory.
 */
package app.filter3;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.Project;
import model2.WorkflowState;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class FilterViewModel extends ViewModel {

    private final LocationRepository projectRepository;
    private final ReportRepository filterRepository;

    public FilterViewModel(final LocationRepository projectRepository, final ReportRepository filterRepository) {
        this.projectRepository = projectRepository;
        this.filterRepository = filterRepository;

    }

    public List<Map<String, Object>> queryFilters(final String location, final WorkflowState status, final String category2, final String subcontractor, final String reference, final Date fromDate, final Date toDate, final String searchTerms, final boolean restrictToMine, final boolean latestOnly, final String openStatus, final String sortedBy, final boolean archive, final boolean showClosed, final long limitOfPhotos) {
        return filterRepository.loadRecords(location, status, category2, subcontractor, reference, fromDate, toDate, searchTerms, restrictToMine, latestOnly, openStatus, sortedBy, archive, showClosed, limitOfPhotos);

    }

    public Project getProject(final String reference) {
        return projectRepository.getLocation(reference);
    }
}
