/*
 * Builds FentaRexViewModel for ViewModelProvider from six repositories given up front; the key
 * dialog obtains this factory from ViewModelFactories and asks the provider for
 * FentaRexViewModel.class.
 */
package app.checklist.key;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.checklist.repository.ChecklistRepository;
import app.repository2.RepositoryProvider;
import repository.LookupRepository;
import repository.RecordRepository;
import repository2.ItemRepository;
import repository2.LocationRepository;

/**
 * Holds the repositories and passes them to each new FentaRexViewModel it creates.
 */
public class FentaRexViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Held in the same order the view model constructor takes them, so create can pass them
     * straight through.
     */
    private final LocationRepository projectRepository;
    private final RecordRepository checklistRepository;
    private final LookupRepository milestoneRepository;
    private final ChecklistRepository registryRepository;
    private final RepositoryProvider templateRepository;
    private final ItemRepository colourRepository;

    public FentaRexViewModelFactory(
            LocationRepository projectRepository,
            RecordRepository checklistRepository,
            LookupRepository milestoneRepository,
            ChecklistRepository registryRepository,
            RepositoryProvider templateRepository,
            ItemRepository colourRepository
    ) {
        this.projectRepository = projectRepository;
        this.checklistRepository = checklistRepository;
        this.milestoneRepository = milestoneRepository;
        this.registryRepository = registryRepository;
        this.templateRepository = templateRepository;
        this.colourRepository = colourRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored and a FentaRexViewModel is always returned through an unchecked
        // cast, so asking this factory for any other class fails with ClassCastException where the
        // result is used.
        return (T) new FentaRexViewModel(
                projectRepository,
                checklistRepository,
                milestoneRepository,
                registryRepository,
                templateRepository,
                colourRepository
        );
    }
}
