package app.registry.viewmodel2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

/**
 * Returns a WelsaZaViewModel whatever class is asked for; it shares the two repositories held
 * here.
 */
public class WelsaZaViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository repository;
    private final ReportRepository dataSource;

    public WelsaZaViewModelFactory(LocationRepository repository, ReportRepository dataSource) {
        this.repository = repository;
        this.dataSource = dataSource;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Unchecked cast: asking for any other ViewModel class fails with ClassCastException where
        // the result is used.
        return (T) new WelsaZaViewModel(repository, dataSource);
    }
}
