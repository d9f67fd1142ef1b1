/*
 * Passes its arguments unchanged to the repository's queryBundles and returns the nested bundle
 * lists exactly as received.
 */
package app.registry.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.repository.ReportRepository;

public class RegistryDataViewModel extends ViewModel {

    private final ReportRepository repository;

    public RegistryDataViewModel(ReportRepository repository) {
        this.repository = repository;
    }

    public List<List<Bundle>> loadBundles(String type, long hubPropertyId, String lastSyncDate, String extraParam, boolean registryEnabled, String projectCode, String projectName, long serverProjectId) {
        return repository.queryBundles(type, hubPropertyId, lastSyncDate, extraParam, registryEnabled, projectCode, projectName, serverProjectId);
    }
}
