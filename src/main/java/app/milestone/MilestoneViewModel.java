/*
 * Counts and loads records for a plan by passing each argument unchanged to ReportRepository.
 */
package app.milestone;


import java.util.List;
import java.util.Map;

import app.repository.ReportRepository;

import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;

public class MilestoneViewModel extends ViewModel {
    private final ReportRepository repository;

    public MilestoneViewModel(LocationRepository locationRepository, ReportRepository repository) {
        this.repository = repository;
    }

    /**
     * trade is a boxed Long and may be null; it is passed through as it is.
     */
    public int countRecords(String planUUID, String recordType, boolean viewLevelAll, Long trade, long currentUserId, String groupBy, String groupValue) {
        return repository.countRecords(planUUID, recordType, viewLevelAll, trade, currentUserId, groupBy, groupValue);
    }

    /**
     * The argument order differs from countRecords, with groupBy and groupValue before
     * viewLevelAll, so callers must match each signature.
     */
    public List<Map<String, Object>> loadRecords(String planUUID, String recordType, String groupBy, String groupValue, boolean viewLevelAll, String filter) {
        return repository.queryMaps(planUUID, recordType, groupBy, groupValue, viewLevelAll, filter);
    }
}
