package app.listeners;

import model2.CategoryRecord;
import model2.SnagCategory;

/**
 * Holds snag filter criteria, and applyFilter applies the values that are currently set.
 */
public interface FilterListener {
    void setSnagCategory(SnagCategory type);
    void setCategory(CategoryRecord category);
    void applyFilter();
    SnagCategory getSnagCategory();
    CategoryRecord getCategory();
    void setSearchText(String newText);
    void setFilterText(String text);
    String getFilterText();

    /**
     * Resets the criteria, and applyFilter is still needed for the cleared state to take effect.
     */
    void clearFilter();
}
