/*
 * ViewModelProvider factory that hands its LocationRepository to NcrViewModel. create ignores the
 * requested class and always builds an NcrViewModel, so it only serves requests for that class.
 */
package app.ncr.lists;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;

public class NcrViewModelFactory extends ViewModelProvider.NewInstanceFactory  {

    private final LocationRepository repository;

    public NcrViewModelFactory(LocationRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new NcrViewModel(repository);
    }
}
