/*
 * Every create call returns a new RegistryFormsViewModel that shares the two repositories passed
 * to the factory.
 */
package app.checklist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.ReportRepository;
import repository.RecordRepository;

/**
 * Supplies the checklist config and count repositories to RegistryFormsViewModel, which has no
 * no-argument constructor.
 */
public class RegistryFormsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final RecordRepository checklistRepository;
    private final ReportRepository countRepository;

    public RegistryFormsViewModelFactory(RecordRepository checklistRepository, ReportRepository countRepository) {
        this.checklistRepository = checklistRepository;
        this.countRepository = countRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new RegistryFormsViewModel(checklistRepository, countRepository);
    }
}
