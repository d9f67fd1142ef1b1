package app.listeners;

import model2.CostCode;

/**
 * The host of the trade package and subcontractor pickers ("TradePackageActions").
 */
public interface AttachmentListener {
    String getProjectId();

    CostCode getSelectedTradePackage();

    void onTradePackageSelected(CostCode tradePackage);

    CostCode getSelectedSubcontractor();

    void onSubcontractorSelected(CostCode subcontractor);

    void setScreenTitle(String title);
}
