/*
 * Declares the host side of a form field's multi-select pickers. Each kind of selection (cost
 * codes, official codes, signees, subcontractor codes and list values) has an add, a remove and a
 * list getter, all keyed by the FormField definition. Every kind except list values also has a
 * count. List values are additionally keyed by a WelsaZaField.
 */
package app.listeners;

import app.form2.FormField;
import app.form3.WelsaZaField;
import java.util.List;
import model2.CostCode;

/**
 * The selections of a form field (cost codes, official codes, signees, subcontractor codes and
 * list values), its saved value, and the screen title.
 */
public interface CommentListener {
    void addCostCode(FormField definition, String item);

    void addOfficialCode(FormField definition, String name);

    void addSelectedValue(FormField definition, WelsaZaField field, String value);

    void addSignee(FormField definition, String name);

    void addSubcontractorCode(FormField definition, String hint);

    int getCostCodeSelectionCount(FormField definition);

    /**
     * Takes no field, unlike getSelectedCostCodes, and returns CostCode objects rather than the
     * String selections.
     */
    List<CostCode> getCostCodes();

    String getDataSource();

    int getOfficialCodeSelectionCount(FormField definition);

    List<String> getSelectedCostCodes(FormField definition);

    List<String> getSelectedOfficialCodes(FormField definition);

    List<String> getSelectedSignees(FormField definition);

    List<String> getSelectedSubcontractorCodes(FormField definition);

    List<String> getSelectedValues(FormField definition, WelsaZaField field);

    int getSigneeSelectionCount(FormField definition);

    int getSubcontractorCodeSelectionCount(FormField definition);

    void removeCostCode(FormField definition, String value);

    void removeOfficialCode(FormField definition, String hint);

    void removeSelectedValue(FormField definition, WelsaZaField field, String value);

    void removeSignee(FormField definition, String value);

    void removeSubcontractorCode(FormField definition, String match);

    /**
     * Takes the same definition and WelsaZaField pair as the list-value methods, but for one
     * value.
     */
    void saveValue(FormField definition, WelsaZaField field, String value);

    void setScreenTitle(String title);
}
