/*
 * Looks up a Project by id for the sync dialog through LocationRepository.getLocation and returns
 * the result as is.
 */
package ui.sync;

import androidx.lifecycle.ViewModel;

import model2.Project;

import repository2.LocationRepository;

public class SyncViewModel extends ViewModel {
    private final LocationRepository repository;

    public SyncViewModel(LocationRepository repository) {
        this.repository = repository;
    }

    public Project findPackage(String id) {
        return this.repository.getLocation(id);
    }
}
