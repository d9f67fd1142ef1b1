package app.planlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.y_2;
import androidx.lifecycle.z_2;

import repository2.JobRepository;
import repository2.LocationRepository;

/**
 * Builds a ProjectPlanViewModel whatever class is requested. Using it for any other type fails
 * when the caller casts the result.
 */
public class ProjectPlanViewModelFactory extends z_2.d_2 {

    private final LocationRepository projectRepository;
    private final JobRepository planRepository;

    public ProjectPlanViewModelFactory(LocationRepository projectRepository, JobRepository planRepository) {
        this.projectRepository = projectRepository;
        this.planRepository = planRepository;
    }

    @NonNull
    @Override
    public <T extends y_2> T a(@NonNull Class<T> modelClass) {
        return (T) new ProjectPlanViewModel(projectRepository, planRepository);
    }
}
