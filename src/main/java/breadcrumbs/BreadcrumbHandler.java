/*
 * Reacts to a failed breadcrumb handler registration only by writing a debug line to the crash
 * logger.
 */
package breadcrumbs;

import app.logging.CrashlyticsLogger;

public class BreadcrumbHandler implements BreadcrumbCallback {

    @Override
    public void onHandlerRegistrationFailed(RegistrationFailure event) {
        CrashlyticsLogger.getInstance().debug("Could not register handler for breadcrumbs events.");
    }
}
