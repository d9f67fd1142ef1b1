package app.listeners;

import model2.CategoryRecord;
import model2.SnagCategory;

/**
 * Holds snag filter criteria, and applyFilter applies the values that are currently set.
 */
public interface FilterListener {
    SnagCategory getCurrentCategory();

    String getProjectId();

    CategoryRecord getSelectedCategory();

    void onCategoryEdited(String newText);

    void onCategorySelected(SnagCategory type);

    void onCategorySelected(CategoryRecord category);

    void updateCategory(String text);
}
