/*
 * Callbacks that NcrLocationsFragment needs from its host activity.
 */
package app.locations;

import java.util.List;

import app.ncr2.Ncr;

public interface NcrLocationsActions {

    void showNcrLocations(List<Ncr> locationsWithCompletedTasks);

    void setTitle5(String title);

    void onNcrSelected(Ncr task);
}
