/*
 * Gives the subcontractor screen one query, findSubcontractors. It passes the project id, column
 * name, column value and search term unchanged to SnagRepository.listNorbenix and returns its
 * cost-code list.
 */
package ui.subcontractor;

import androidx.lifecycle.ViewModel;

import java.util.List;

import model2.CostCode;

import repository2.SnagRepository;

public class SubcontractorViewModel extends ViewModel {
    private final SnagRepository repository;

    public SubcontractorViewModel(SnagRepository repository) {
        this.repository = repository;
    }

    public List<CostCode> findSubcontractors(String projectId,
                                            String column,
                                            String value,
                                            String searchTerm) {
        return this.repository.listNorbenix(projectId, column, value,
                searchTerm);
    }
}
