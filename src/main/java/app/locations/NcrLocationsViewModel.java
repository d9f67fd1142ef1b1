/*
 * Serves the NCR map screen with two lookups. getProject fetches a DrawingPlan by reference
 * through JobRepository. getNcrLocations searches NCRs through InspectionRepository.
 */
package app.locations;

import androidx.lifecycle.ViewModel;

import java.util.List;

import repository2.LocationRepository;
import repository2.JobRepository;

import app.repository4.InspectionRepository;
import app.ncr2.Ncr;

import model2.DrawingPlan;

public class NcrLocationsViewModel extends ViewModel {

    /**
     * This field holds the JobRepository passed as planRepository, despite its name.
     */
    private JobRepository projectRepository;

    private InspectionRepository ncrRepository;

    public NcrLocationsViewModel(final LocationRepository locationRepository, final JobRepository planRepository, final InspectionRepository ncrRepository) {

        this.projectRepository = planRepository;
        this.ncrRepository = ncrRepository;
    }

    public DrawingPlan getProject(final String reference) {
        return projectRepository.getJobByReference(reference);
    }

    public List<Ncr> getNcrLocations(final String reference, final String categoryFilter, final String subcontractorFilter, final String packageFilter,
                                    final String planId, final String statusFilter)
    {

        // The four nulls fill the search positions between the reference and the category filter.
        // Only the reference, the filters and the plan id are supplied.
        return ncrRepository.search(reference, null, null, null, null, categoryFilter, subcontractorFilter, packageFilter, planId, statusFilter);
    }
}
