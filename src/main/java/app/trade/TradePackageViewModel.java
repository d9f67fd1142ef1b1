/*
 * View model for the trade package list that forwards each grouping request to the SnagRepository
 * it was built with, passing project, filter text and grouping unchanged.
 */
package app.trade;

import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import model2.CostCode;
import repository2.SnagRepository;
import app.model.types.GroupBy;

public class TradePackageViewModel extends ViewModel {
    private final SnagRepository repository;

    public TradePackageViewModel(String projectId, String authorId, SnagRepository repository) {
        this.repository = repository;
    }

    public Map<String, List<CostCode>> groupTradePackages(String projectId, String filterText, GroupBy groupBy) {
        return repository.getFilteredNorbenixByGroup(projectId, filterText, groupBy);
    }
}
