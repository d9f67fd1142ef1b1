package app.listeners;

import app.form3.ItemNotification;
import java.util.Date;

/**
 * Callbacks for item reminders; update takes the existing notification plus its new values in
 * the create order.
 */
public interface ReportCallbacks {
    void createReminder(String message, Date date, boolean sendEmail, boolean isInternal);

    void deleteReminder(ItemNotification notification);

    void updateReminder(ItemNotification notification, String message, Date date, boolean sendEmail, boolean isInternal);
}
