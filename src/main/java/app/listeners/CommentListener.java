package app.listeners;

import app.form2.FormField;
import app.form3.WelsaZaField;
import java.util.List;
import model2.CostCode;

/**
 * Reads and writes the text, options and list values of a form definition.
 */
public interface CommentListener {
    void addCostCode(FormField definition, String item);

    void addOfficialCode(FormField definition, String name);

    void addSelectedValue(FormField definition, WelsaZaField field, String value);

    void addSignee(FormField definition, String name);

    void addSubcontractorCode(FormField definition, String hint);

    List<String> getCostCodeSelectionCount(FormField definition);

    List<CostCode> getCostCodes();

    String getDataSource();

    List<String> getOfficialCodeSelectionCount(FormField definition);

    List<String> getSelectedCostCodes(FormField definition);

    int getSelectedOfficialCodes(FormField definition);

    int getSelectedSignees(FormField definition);

    List<String> getSelectedSubcontractorCodes(FormField definition);

    List<String> getSelectedValues(FormField definition, WelsaZaField field);

    int getSigneeSelectionCount(FormField definition);

    int getSubcontractorCodeSelectionCount(FormField definition);

    void removeCostCode(FormField definition, String value);

    void removeOfficialCode(FormField definition, String hint);

    void removeSelectedValue(FormField definition, WelsaZaField field, String value);

    void removeSignee(FormField definition, String value);

    void removeSubcontractorCode(FormField definition, String match);

    void saveValue(FormField definition, WelsaZaField field, String value);

    void setScreenTitle(String title);

    void updateTitle(String text);
}
