/*
 * Gives screens NCR counts and project lookups by passing each call straight on to the two
 * repositories it is built with. It holds no state besides those two references and changes no
 * argument or result. Instances are meant to be built by NcrViewModelFactory, which supplies both
 * repositories.
 */
package ncr.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Date;

import model2.DrawingPlan;
import model2.Project;
import model2.WorkflowState;

import repository2.LocationRepository;

import app.repository5.ReportRepository;

public class NcrCountViewModel extends ViewModel {

    /**
     * Used only by lookupItem.
     */
    private final LocationRepository repository;
    /**
     * Used by the three count methods.
     */
    private final ReportRepository service;

    public NcrCountViewModel(LocationRepository repository, ReportRepository service) {
        this.repository = repository;
        this.service = service;
    }

    /**
     * Passes all sixteen arguments to countMatches in the order received; here field5 sits between
     * option1 and option2, unlike the other two count methods, so callers must follow this
     * method's own order.
     */
    public int countByFilter(String key,
                             WorkflowState state,
                             String field1,
                             String field2,
                             String field3,
                             Date startDate,
                             Date endDate,
                             String field4,
                             boolean option1,
                             String field5,
                             boolean option2,
                             String field6,
                             String field7,
                             boolean option3,
                             boolean option4,
                             long value) {
        return service.countMatches(key, state, field1, field2, field3, startDate, endDate, field4, option1, field5, option2, field6, field7, option3, option4, value);
    }

    /**
     * Forwards to countRecords with option1 and option2 next to each other and one string field
     * fewer than countByFilter.
     */
    public int countByStatus(String key,
                             WorkflowState state,
                             String field1,
                             String field2,
                             String field3,
                             Date startDate,
                             Date endDate,
                             String field4,
                             boolean option1,
                             boolean option2,
                             String field5,
                             String field6,
                             boolean option3,
                             boolean option4,
                             long value) {
        return service.countRecords(key, state, field1, field2, field3, startDate, endDate, field4, option1, option2, field5, field6, option3, option4, value);
    }

    /**
     * Same argument list as countByStatus plus a DrawingPlan after the key, passed on to
     * countScoped to limit the count by that plan.
     */
    public int countByCategory(String key,
                               DrawingPlan plan,
                               WorkflowState state,
                               String field1,
                               String field2,
                               String field3,
                               Date startDate,
                               Date endDate,
                               String field4,
                               boolean option1,
                               boolean option2,
                               String field5,
                               String field6,
                               boolean option3,
                               boolean option4,
                               long value) {
        return service.countScoped(key, plan, state, field1, field2, field3, startDate, endDate, field4, option1, option2, field5, field6, option3, option4, value);
    }

    /**
     * Returns whatever the location repository finds for the code, with no caching here.
     */
    public Project lookupItem(String code) {
        return repository.getLocation(code);
    }
}
