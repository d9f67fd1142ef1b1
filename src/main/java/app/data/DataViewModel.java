/*
 * Passes search criteria unchanged to the injected ReportRepository and returns its records, each
 * a string-keyed map, adding no caching or conversion of its own.
 */
package app.data;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.repository3.ReportRepository;

public class DataViewModel extends ViewModel {
    private final ReportRepository repository;

    public DataViewModel(ReportRepository repository) {
        this.repository = repository;
    }

    public List<Map<String, Object>> query(String organisationId, String projectId, String objectId, String phrase, String startDate, String endDate) {
        return repository.searchRecords(organisationId, projectId, objectId, phrase, startDate, endDate);
    }
}
