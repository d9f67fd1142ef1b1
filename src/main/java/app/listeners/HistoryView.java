package app.listeners;

import app.model.RegistryNotification;
import java.util.Date;

/**
 * Add takes an existing notification with its new values; save creates one from values alone.
 */
public interface HistoryView {
    void addReminder(String message, Date effectiveDate, boolean sendEmail, boolean isInternal);

    void deleteReminder(RegistryNotification registryNotification);

    void updateReminder(RegistryNotification registryNotification, String message, Date effectiveDate, boolean sendEmail, boolean isInternal);
}
