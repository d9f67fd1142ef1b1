/*
 * Returns a new GalleryViewModel whatever class is requested, so asking for any other type fails
 * with a ClassCastException where the result is used.
 */
package app.gallery;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GalleryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public GalleryViewModelFactory() {
        super();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new GalleryViewModel();
    }

}
