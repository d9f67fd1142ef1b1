/*
 * Builds NcrCountViewModel instances with the two repositories handed to the factory, so the
 * ViewModel framework can create one with those dependencies.
 */
package ncr.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class NcrViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository repository;
    private final ReportRepository service;

    public NcrViewModelFactory(LocationRepository repository, ReportRepository service) {
        this.repository = repository;
        this.service = service;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always builds an NcrCountViewModel, so callers should request
        // only that class.
        return (T) new NcrCountViewModel(repository, service);
    }
}
