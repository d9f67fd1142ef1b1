package app.listeners;

import app.model.WelsaZa;
import java.util.Date;
import java.util.List;

/**
 * Sets a status on a registry form and lists forms.
 */
public interface StatusView {
    Date getLastUpdated();

    void onWelsaZaClicked(WelsaZa welsaZa, String status);

    void setPinpointLocation(boolean loading);

    void setRegistryForms(List<WelsaZa> forms);
}
