package app.listeners;

import app.model.RegistryNotification;
import java.util.Date;

/**
 * Reminders of a registry item: add creates one from values alone, update takes an existing one
 * with its new values, delete removes one.
 */
public interface HistoryView {
    void addReminder(String message, Date effectiveDate, boolean sendEmail, boolean isInternal);

    void deleteReminder(RegistryNotification registryNotification);

    void updateReminder(RegistryNotification registryNotification, String message, Date effectiveDate, boolean sendEmail, boolean isInternal);
}
