/*
 * Creates DataViewModel instances around the repository given to its constructor, so a
 * ViewModelProvider can build the view model with that dependency.
 */
package app.data2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.inspection.repository.AttachmentRepository;

public class DataViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final AttachmentRepository repository;


    public DataViewModelFactory(AttachmentRepository repository) {
        this.repository = repository;

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a DataViewModel; the unchecked cast assumes that
        // DataViewModel is the class requested.
        return (T) new DataViewModel(repository);
    }
}
