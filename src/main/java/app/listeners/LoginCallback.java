package app.listeners;

import model2.CostCode;

/**
 * Login flow callbacks; either a cost code arrives or onError gets a message.
 */
public interface LoginCallback {
    void onCostCodeLoaded(CostCode costCode);
    void onError(String message);
    String getUsername();
    CostCode getCostCode();
}
