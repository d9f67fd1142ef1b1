package app.listeners;

import model2.Signee;

/**
 * Callback contract for a plan view that holds text and at most one signee.
 */
public interface PlanListener {

    void setText(String text);

    String getText();

    Signee getSignee();

    /**
     * Drops the current signee so that a later getSignee can reflect that no signee is set.
     */
    void clearSignee();

    void setSignee(Signee signee);
}
