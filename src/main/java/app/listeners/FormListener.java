package app.listeners;

import app.ncr2.NcrFile;

/**
 * A listener interface used to pass data and callbacks to associated forms.
 */
public interface FormListener {
    /**
     * Contract that lets a form view drive the owning screen through its name, readiness and
     * lifecycle calls.
     */
    String getTitle();
    void setFormName(String filename);
    String getFormName();
    void clearForm();
    /**
     * Should be checked before submit so that an incomplete form is not sent.
     */
    boolean isReady();
    String getText();
    void open();
    void onFileAdded(NcrFile ncrFile);

    void reset();
    void submit();
    void close();
}
