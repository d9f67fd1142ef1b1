package app.listeners;

import java.util.Date;

/**
 * Receives the date (and time) picked in the date or time picker.
 */
public interface DateView {
    void onDateSelected(Date date);
}
