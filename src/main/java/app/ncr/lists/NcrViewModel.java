/*
 * Loads a Project by id from a LocationRepository; fetchNcr passes the id straight to getLocation.
 */
package app.ncr.lists;

import androidx.lifecycle.ViewModel;

import model2.Project;

import repository2.LocationRepository;

public class NcrViewModel extends ViewModel {

    private final LocationRepository repository;

    public NcrViewModel(LocationRepository repository) {
        this.repository = repository;
    }

    public Project fetchNcr(String id) {
        return repository.getLocation(id);
    }
}
