/*
 * Builds FilterViewModel with the repository given to the factory. create ignores the requested
 * class and always returns a FilterViewModel cast to T, so it fits only FilterViewModel requests.
 */
package app.ncr.filter2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository4.InspectionRepository;

public class FilterViewModelFactory extends ViewModelProvider.NewInstanceFactory{
    private final InspectionRepository repository;

    public FilterViewModelFactory(InspectionRepository repository){
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        FilterViewModel viewModel = new FilterViewModel(repository);
        return (T) viewModel;
    }
}
