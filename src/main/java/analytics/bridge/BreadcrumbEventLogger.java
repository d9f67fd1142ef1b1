/*
 * Forwards analytics events into a breadcrumb log. register stores the BreadcrumbLogger. After
 * that, each logEvent serializes the event name and its Bundle parameters to JSON and records the
 * text with a "$A$:" prefix. Events that arrive before register are dropped.
 */
package analytics.bridge;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.CrashlyticsLogger;

import breadcrumbs.BreadcrumbListener;
import breadcrumbs.BreadcrumbLogger;

public class BreadcrumbEventLogger implements AnalyticsEventListener, BreadcrumbListener {
    private BreadcrumbLogger logger;

    /**
     * Builds {"name": name, "parameters": {...}} by copying each Bundle key and its value into a
     * nested JSONObject; params must be non-null, since keySet is called on it.
     */
    private static String serializeEvent(final String name, final Bundle params) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();

        for (String key : params.keySet()) {
            parameters.put(key, params.get(key));
        }

        event.put("name", name);
        event.put("parameters", parameters);

        return event.toString();
    }

    @Override
    public void register(BreadcrumbLogger breadcrumbLogger) {
        this.logger = breadcrumbLogger;

        CrashlyticsLogger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Put it in the breadcrumbs
        if (null != this.logger) {
            // If serialization fails, a warning is logged and nothing is recorded for that event.
            try {
                this.logger.record("$A$:" + serializeEvent(name, params));
            } catch (JSONException e) {
                CrashlyticsLogger.getInstance().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
