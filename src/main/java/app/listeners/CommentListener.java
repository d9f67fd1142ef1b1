package app.listeners;

import app.form2.FormField;
import app.form3.WelsaZaField;
import model2.CostCode;

import java.util.List;

/**
 * Reads and writes the text, options and list values of a form definition.
 */
public interface CommentListener {
    void setValue(FormField definition, String item);

    List<String> getValues(FormField definition);

    void setDescription(FormField definition, String name);

    void setName(FormField definition, String name);

    List<String> getNames(FormField definition);

    void setHint(FormField definition, String hint);

    void setLabel(FormField definition, String value);

    /**
     * setListValue, setValueText and setListItem all write to the same registry field that belongs
     * to the definition.
     */
    void setListValue(FormField definition, WelsaZaField field, String value);

    List<String> getListValues(FormField definition, WelsaZaField field);

    void setPlaceholder(FormField definition, String hint);

    void setDefaultOption(FormField definition, String value);

    void addOption(FormField definition, String match);

    List<CostCode> getCostCodes();

    void setValueText(FormField definition, WelsaZaField field, String value);

    List<String> getOptions(FormField definition);

    /**
     * getOptionCount, getItemCount and getListCount are each expected to match the size of the
     * list returned by the matching getter.
     */
    int getOptionCount(FormField definition);

    int getItemCount(FormField definition);

    List<String> getChoices(FormField definition);

    int getListCount(FormField definition);

    /**
     * A negative return value may mean that nothing is selected.
     */
    int getSelectedIndex(FormField definition);

    void setListItem(FormField definition, WelsaZaField field, String value);

    String getText();

    void setTitle(String title);
}
