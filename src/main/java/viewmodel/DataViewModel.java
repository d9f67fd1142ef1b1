/*
 * Exposes grouped report records as a ViewModel by passing each query straight to the
 * ReportRepository given at construction.
 */
package viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.repository3.ReportRepository;

public class DataViewModel extends ViewModel {
    private final ReportRepository repository;

    public DataViewModel(ReportRepository repository) {
        this.repository = repository;
    }

    /**
     * All five arguments go to getGroupedRecords unchanged, and its list of Bundle groups is
     * returned as is.
     */
    public List<List<Bundle>> query(String proj, String plan, String sql_filter, String numericalCols1, String numericalCols2) {
        return repository.getGroupedRecords(proj, plan, sql_filter, numericalCols1, numericalCols2);
    }
}
