/*
 * A ViewModel that holds a ReportRepository and passes each fetchRows call straight to
 * queryGroups, returning rows as string-keyed maps. It keeps no results itself, so every call goes
 * to the repository.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.repository.ReportRepository;

public class QueryViewModel extends ViewModel {
    private final ReportRepository repository;

    public QueryViewModel(ReportRepository repository) {
        this.repository = repository;
    }

    public List<Map<String, Object>> fetchRows(String entity, String field, String value, String sort) {
        return repository.queryGroups(entity, field, value, sort);
    }
}
