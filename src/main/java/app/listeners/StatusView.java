package app.listeners;

import app.model.WelsaZa;
import java.util.Date;
import java.util.List;

/**
 * The host of a registry's form list: gives the list's last update time, opens a form's view with
 * its title, turns pinpointing on when a listed form has a location, and keeps the listed forms.
 */
public interface StatusView {
    Date getLastUpdated();

    void onWelsaZaClicked(WelsaZa welsaZa, String status);

    void setPinpointLocation(boolean loading);

    void setRegistryForms(List<WelsaZa> forms);
}
