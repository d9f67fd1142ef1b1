/*
 * Keeps the repository it is given at construction and forwards each query to getReport. It adds
 * no caching, threading or LiveData, so a call returns whatever the repository returns, and it
 * returns only when getReport does.
 */
package app.ncr.filter;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.repository4.InspectionRepository;

/**
 * Passes the NCR originator count query to the repository.
 */
public class NcrOriginatorFilterViewModel extends ViewModel {
    private final InspectionRepository repository;

    public NcrOriginatorFilterViewModel(InspectionRepository repository) {
        this.repository = repository;
    }

    /**
     * One map per originator: "originator" and its NCR "count".
     */
    public List<Map<String, Object>> findOriginators(String projectId, String subcontractorCode, String tradePackageCode,
                                                     String planId, String status) {
        // The arguments go through in the same order and are not checked here, so null filters
        // reach the repository unchanged.
        return repository.getReport(projectId, subcontractorCode, tradePackageCode, planId, status);
    }
}
