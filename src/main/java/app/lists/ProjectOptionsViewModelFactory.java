/*
 * Supplies ProjectOptionsViewModel with its project id and repositories, which the default factory
 * cannot do because the view model needs constructor arguments. The factory holds the values
 * passed in and hands them to a new view model each time create is called.
 */
package app.lists;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.checklist.repository.ChecklistRepository;
import app.repository2.RepositoryProvider;
import repository.RecordRepository;
import repository2.LocationRepository;

public class ProjectOptionsViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final String projectId;
    private final LocationRepository dataSource;
    private final RepositoryProvider countRepository;
    private final ChecklistRepository registryRepository;
    private final RecordRepository checklistRepository;

    public ProjectOptionsViewModelFactory(String projectId,
                                          LocationRepository dataSource,
                                          ChecklistRepository registryRepository,
                                          RecordRepository checklistRepository,
                                          RepositoryProvider countRepository) {
        this.projectId = projectId;
        this.dataSource = dataSource;
        this.registryRepository=registryRepository;
        this.checklistRepository=checklistRepository;
        this.countRepository=countRepository;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // Ignores modelClass and always builds a ProjectOptionsViewModel, so this factory must
        // only be asked for that class. The unchecked cast lets it fit the generic signature.
        return (T) new ProjectOptionsViewModel( this.projectId, this.dataSource, this.registryRepository, this.checklistRepository, this.countRepository);

    }
}
