/*
 * Keeps per-ConfigField selections for a form screen in five families: group, list, summary, code
 * and item. Each family has add and remove calls plus a way to read the selected strings. The
 * interface also supplies cost codes and the project id, sets a field's value and sets the screen
 * title.
 */
package app.listeners;

import app.model.WelsaZaField;
import app.registry2.ConfigField;
import java.util.List;
import model2.CostCode;

public interface ItemPresenter {
    void addGroupSelection(ConfigField configField, String defaultValue);

    void addListSelection(ConfigField configField, String label);

    void addSelectedCode(ConfigField configField, String title);

    /**
     * Only the item family takes a WelsaZaField as well as the ConfigField, in its add, remove and
     * get calls alike.
     */
    void addSelectedItem(ConfigField configField, WelsaZaField formField, String selectedItem);

    void addSummarySelection(ConfigField configField, String label);

    List<CostCode> getCostCodes();

    int getGroupSelectedCount(ConfigField configField);

    List<String> getGroupSelectedItems(ConfigField field);

    int getListSelectedCount(ConfigField configField);

    List<String> getListSelectedItems(ConfigField configField);

    String getProjectId();

    List<String> getSelectedCodes(ConfigField configField);

    /**
     * getSelectedCount takes only a ConfigField, unlike getSelectedItems, which also needs a
     * WelsaZaField.
     */
    int getSelectedCount(ConfigField configField);

    List<String> getSelectedItems(ConfigField configField, WelsaZaField formField);

    int getSummarySelectedCount(ConfigField configField);

    List<String> getSummarySelectedItems(ConfigField configField);

    void removeGroupSelection(ConfigField configField, String validation);

    void removeListSelection(ConfigField configField, String placeholder);

    void removeSelectedCode(ConfigField configField, String format);

    void removeSelectedItem(ConfigField configField, WelsaZaField dependentField, String value);

    void removeSummarySelection(ConfigField configField, String helpText);

    void setFieldValue(ConfigField configField, WelsaZaField relatedField, String value);

    void setScreenTitle(String text);
}
