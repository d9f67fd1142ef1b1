package app.listeners;

import java.util.Date;

import app.model.RegistryNotification;

/**
 * Add takes an existing notification with its new values; save creates one from values alone.
 */
public interface HistoryView {

    void addNotification(RegistryNotification registryNotification, String message, Date effectiveDate, boolean sendEmail, boolean isInternal);

    void removeNotification(RegistryNotification registryNotification);

    void saveNotification(String message, Date effectiveDate, boolean sendEmail, boolean isInternal);
}
