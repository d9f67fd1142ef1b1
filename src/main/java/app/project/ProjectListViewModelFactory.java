/*
 * Creates ProjectListViewModel with the application, both repositories and the includeInactive
 * flag, which a plain NewInstanceFactory could not supply through a no-argument constructor.
 */
package app.project;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;
import repository2.RegionRepository;

public class ProjectListViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository repository;
    private final RegionRepository localProjects;
    private final boolean includeInactive;
    private final Application application;

    public ProjectListViewModelFactory(Application application, LocationRepository repository, RegionRepository localProjects, boolean includeInactive) {
        this.repository = repository;
        this.localProjects = localProjects;
        this.includeInactive = includeInactive;
        this.application = application;
    }

    /**
     * Returns a ProjectListViewModel whatever modelClass is asked for.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new ProjectListViewModel(application, repository, localProjects, includeInactive);
    }
}
