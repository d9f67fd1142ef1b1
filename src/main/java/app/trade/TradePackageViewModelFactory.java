/*
 * Builds view models for ViewModelProvider, giving each the project id, user id and repository
 * captured at construction; create returns a TradePackageViewModel, cast to the requested type,
 * whatever class is asked for.
 */
package app.trade;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.SnagRepository;

public class TradePackageViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final String projectId;
    private final String userId;
    private final SnagRepository repository;

    public TradePackageViewModelFactory(String projectId, String userId, SnagRepository repository) {
        this.projectId = projectId;
        this.userId = userId;
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new TradePackageViewModel(projectId, userId, repository);
    }
}
