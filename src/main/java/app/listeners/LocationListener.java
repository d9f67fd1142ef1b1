/*
 * Gives a WelsaZaComment and asks the host to refresh the location.
 */
package app.listeners;

import app.form3.WelsaZaComment;

public interface LocationListener {
    void refreshLocation();

    WelsaZaComment getComment();
}
