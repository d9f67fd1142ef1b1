package app.listeners;

import java.util.Date;

import app.form3.ItemNotification;

/**
 * Callbacks for item notifications; update takes the existing notification plus its new values in
 * the save order.
 */
public interface ReportCallbacks {
    void showNotification(ItemNotification notification);
    void saveNotification(String message, Date date, boolean sendEmail, boolean isInternal);
    void updateNotification(ItemNotification notification, String message, Date date, boolean sendEmail, boolean isInternal);
}
