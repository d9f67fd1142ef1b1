/*
 * A ViewModel that forwards calls to two repositories supplied through its constructor and keeps
 * no other state. loadForms hands all fifteen arguments unchanged to
 * ReportRepository.loadFilteredRecords and returns its rows. getForm returns the Project that
 * LocationRepository.getLocation finds for an id.
 */
package app.registry.viewmodel2;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.Project;
import model2.WorkflowState;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class WelsaZaViewModel extends ViewModel {

    private final LocationRepository repository;
    private final ReportRepository dataSource;

    public WelsaZaViewModel(LocationRepository repository, ReportRepository dataSource) {

        this.repository = repository;
        this.dataSource = dataSource;
    }

    /**
     * Arguments pass by position, with several same-typed Strings, Dates and booleans side by
     * side. Swapping two would still compile but change the filter.
     */
    public List<Map<String, Object>> loadForms(String organisationId,
                                               WorkflowState state,
                                               String filter,
                                               String label,
                                               String pinnedLabel,
                                               Date fromDate,
                                               Date toDate,
                                               String sortBy,
                                               boolean includeMyItemsOnly,
                                               boolean openOnly,
                                               String filePrefix,
                                               String pathPrefix,
                                               boolean includeFiles,
                                               boolean includeFileData,
                                               long epochToCheck) {

        return dataSource.loadFilteredRecords(organisationId,
                state,
                filter,
                label,
                pinnedLabel,
                fromDate,
                toDate,
                sortBy,
                includeMyItemsOnly,
                openOnly,
                filePrefix,
                pathPrefix,
                includeFiles,
                includeFileData,
                epochToCheck);
    }

    /**
     * The result comes from LocationRepository.getLocation, so it is a Project, not a report
     * record.
     */
    public Project getForm(String id) {
        return repository.getLocation(id);
    }
}
