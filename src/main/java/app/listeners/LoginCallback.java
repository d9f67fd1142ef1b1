package app.listeners;

import model2.CostCode;

/**
 * The cost code picker's host: where the codes come from, the code selected, and the screen title.
 */
public interface LoginCallback {
    String getCostCodeSource();

    CostCode getSelectedCostCode();

    void onCostCodeSelected(CostCode costCode);

    void setScreenTitle(String message);
}
