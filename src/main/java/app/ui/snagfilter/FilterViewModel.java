/*
 * Passes the six search criteria unchanged to ReportRepository.getFilteredRecords and returns its
 * rows as maps; it keeps no state besides the repository.
 */
package app.ui.snagfilter;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import app.repository3.ReportRepository;

public class FilterViewModel extends ViewModel {

    private final ReportRepository repository;

    public FilterViewModel(ReportRepository repository) {
        this.repository = repository;
    }

    public List<Map<String, Object>> searchNorbenix(String snagNumber, String sectionName, String disciplineName, String subcontractorName, String workZone, String text) {
         return this.repository.getFilteredRecords(snagNumber, sectionName, disciplineName, subcontractorName, workZone, text);
    }
    
}
