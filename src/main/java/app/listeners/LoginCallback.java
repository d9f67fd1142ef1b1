package app.listeners;

import model2.CostCode;

/**
 * Login flow callbacks; either a cost code arrives or onError gets a message.
 */
public interface LoginCallback {
    String getCostCodeSource();

    CostCode getSelectedCostCode();

    void onCostCodeSelected(CostCode costCode);

    void setScreenTitle(String message);
}
