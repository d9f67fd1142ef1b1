/*
 * Builds the plan list view model from the two repositories given at construction, for
 * ViewModelProvider to use.
 */
package app.planlist;

import androidx.annotation.NonNull;

import repository2.JobRepository;
import repository2.LocationRepository;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ProjectPlanViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final LocationRepository projectRepository;
    private final JobRepository planRepository;

    public ProjectPlanViewModelFactory(LocationRepository projectRepository, JobRepository planRepository) {
        this.projectRepository = projectRepository;
        this.planRepository = planRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Returns a ProjectPlanViewModel for any requested class through an unchecked cast; the
        // fragment only requests ProjectPlanViewModel.
        return (T) new ProjectPlanViewModel(projectRepository, planRepository);
    }
}
