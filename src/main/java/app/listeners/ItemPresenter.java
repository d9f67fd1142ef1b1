package app.listeners;

import java.util.List;

import app.model.WelsaZaField;
import app.registry2.ConfigField;
import model2.CostCode;

/**
 * Field configuration callbacks, each keyed by a ConfigField.
 */
public interface ItemPresenter {

    void setDefaultValue(ConfigField configField, String defaultValue);

    void setHintText(ConfigField configField, String label);


    void setTitleText(ConfigField configField, String title);

    /**
     * Selected items are the chosen subset of getItemList for the field.
     */
    List<String> getSelectedItems(ConfigField configField);

    void setLabelText(ConfigField configField, String label);

    List<String> getItemList(ConfigField field);

    void setFieldSelection(ConfigField configField, WelsaZaField formField, String selectedItem);

    List<String> getAllowedValues(ConfigField configField);

    /**
     * Values narrowed by the given form field, unlike getAllowedValues.
     */
    List<String> getFilteredValues(ConfigField configField, WelsaZaField formField);

    void showError(String error);
    String getItemId();

    void setValidation(ConfigField configField, String validation);

    void setPlaceholder(ConfigField configField, String placeholder);

    /**
     * Sets a value on a dependent field driven by configField.
     */
    void setDependentValue(ConfigField configField, WelsaZaField dependentField, String value);
    /**
     * Min and max length are separate queries; callers should keep min at or below max.
     */
    int getMaxLength(ConfigField configField);

    void setFormat(ConfigField configField, String format);

    List<String> getValidationMessages(ConfigField configField);

    void setRelatedValue(ConfigField configField, WelsaZaField relatedField, String value);

    List<CostCode> getCostCodes();
    void setHelpText(ConfigField configField, String helpText);

    int getMinLength(ConfigField configField);

    /**
     * Decimal places for numeric fields.
     */
    int getDecimalPlaces(ConfigField configField);


    int getColumnCount(ConfigField configField);

}
