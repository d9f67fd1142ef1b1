/*
 * Gives report screens one object for two queries: a snag report search passed straight to
 * ReportRepository.loadBundles with its arguments in the same order, and a project lookup through
 * LocationRepository. Both repositories come in through the constructor, normally from
 * ReportViewModelFactory.
 */
package app.report;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;

import model2.Project;
import model2.WorkflowState;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class ReportViewModel extends ViewModel {

    private final ReportRepository source;
    private final LocationRepository repository;

    public ReportViewModel(final LocationRepository repository, final ReportRepository source) {

        this.repository = repository;
        this.source = source;
    }

    /**
     * Returns the nested bundle lists from loadBundles unchanged; no filtering or sorting happens
     * in this class.
     */
    public List<List<Bundle>> search(final String projectId,
                                     final WorkflowState state,
                                     final String queryString,
                                     final String id,
                                     final Date from,
                                     final Date to,
                                     final String category,
                                     final boolean includeClosed,
                                     final String subcontractorQuery,
                                     final String sortBy,
                                     final String sortColumn,
                                     final boolean ascending,
                                     final boolean grouped,
                                     final long selectedFilterMask) {

        return source.loadBundles(projectId,
                state,
                queryString,
                id,
                from,
                to,
                category,
                includeClosed,
                subcontractorQuery,
                sortBy,
                sortColumn,
                ascending,
                grouped,
                selectedFilterMask);
    }

    /**
     * Returns the Project that the location repository gives for the project id.
     */
    public Project getProject(final String projectId) {

        return repository.getLocation(projectId);
    }
}
