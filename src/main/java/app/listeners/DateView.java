package app.listeners;

import java.util.Date;

/**
 * Receives a date to display.
 */
public interface DateView {
    void setDate(Date date);
}
