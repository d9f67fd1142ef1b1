/*
 * Builds NcrLocationsViewModel from three repositories given at construction. The fragment gets
 * this factory from ViewModelFactories.createMapViewModel. create ignores the requested class and
 * always returns an NcrLocationsViewModel, so asking for any other class fails with
 * ClassCastException where the result is used.
 */
package app.locations;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository2.LocationRepository;
import repository2.JobRepository;

import app.repository4.InspectionRepository;

public class NcrLocationsViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final LocationRepository locationRepository;
    private final JobRepository projectRepository;
    private final InspectionRepository ncrRepository;

    public NcrLocationsViewModelFactory(final LocationRepository locationRepository, final JobRepository projectRepository,
            final InspectionRepository ncrRepository)
    {
        super();
        this.locationRepository = locationRepository;
        this.projectRepository = projectRepository;
        this.ncrRepository = ncrRepository;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {

        return (T) new NcrLocationsViewModel(locationRepository, projectRepository, ncrRepository);
    }
}
