/*
 * The host holds the pending location. These methods let a caller test for it, read it, and apply
 * it together with a project id.
 */
package listeners;

import model2.SnagLocation;

/**
 * The host's location search: a location picked before its plan was shown waits until the plan
 * image has loaded, then PlanFragment asks for it to be applied.
 */
public interface LocationSearchActions {

    boolean isLocationPending();

    SnagLocation getPendingLocation();

    void applyLocation(String projectId, SnagLocation location);
}
