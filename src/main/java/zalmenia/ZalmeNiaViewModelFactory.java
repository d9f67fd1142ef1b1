/*
 * Builds ZalmeNiaViewModel from four repositories fixed at construction, so every model it creates
 * shares the same repository instances.
 */
package zalmenia;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.RecordRepository;
import app.repository.ReportRepository;
import repository2.JobRepository;
import repository2.LocationRepository;

/**
 * Needed because the view model has no no-argument constructor; it always builds a
 * ZalmeNiaViewModel whatever class is requested.
 */
public class ZalmeNiaViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository database;
    private final JobRepository checklistRepository;
    private final ReportRepository itemRepository;
    private RecordRepository locationRepository;

    public ZalmeNiaViewModelFactory(LocationRepository database, JobRepository checklistRepository, ReportRepository itemRepository, RecordRepository locationRepository) {
        super();
        this.database = database;
        this.checklistRepository = checklistRepository;
        this.itemRepository = itemRepository;
        this.locationRepository = locationRepository;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // ViewModelProvider calls this only when the owner has no model yet; the cast to T is
        // unchecked and relies on callers requesting ZalmeNiaViewModel, as the fragment does.
        return (T) new ZalmeNiaViewModel(database, checklistRepository, itemRepository, locationRepository);
    }
}
