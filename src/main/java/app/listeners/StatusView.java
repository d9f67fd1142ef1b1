package app.listeners;

import java.util.Date;
import java.util.List;

import app.model.WelsaZa;

/**
 * Sets a status on a registry form and lists forms.
 */
public interface StatusView {
    Date getStatusDate();
    void setStatus(WelsaZa welsaZa, String status);
    void showForms(List<WelsaZa> forms);
    void setLoading(boolean loading);
}
