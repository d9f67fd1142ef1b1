package app.listeners;

import model2.CostCode;

/**
 * Holds the label and cost code that are given to an attachment.
 */
public interface AttachmentListener {
    String getLabel();

    CostCode getCostCode();

    void setCostCode(CostCode code);

    void setLabel(String type);
}
