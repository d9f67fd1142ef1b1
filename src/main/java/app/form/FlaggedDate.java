/*
 * Mutable holder that pairs a Date with a boolean flag; the date starts null and the flag false
 * until set.
 */
package app.form;

import java.util.Date;

public class FlaggedDate {
    private Date date;
    private boolean flagged;

    public Date getDate() {
        return date;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    public void setDate(final Date date) {
        this.date = date;
    }
}
