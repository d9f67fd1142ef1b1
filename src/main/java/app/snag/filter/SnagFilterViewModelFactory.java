/*
 * Supplies the two repositories the filter view model's constructor needs, which the default
 * no-argument creation can't provide.
 */
package app.snag.filter;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.SnagRepository;

import app.repository4.InspectionRepository;

public class SnagFilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final SnagRepository service;
    private final InspectionRepository repository;

    public SnagFilterViewModelFactory(InspectionRepository repository, SnagRepository service) {
        this.repository = repository;
        this.service = service;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a SnagFilterViewModel, so the unchecked cast holds
        // only when that class is requested.
        return (T) new SnagFilterViewModel(repository, service);
    }
}
