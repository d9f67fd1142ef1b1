package app.listeners;

import model2.CategoryRecord;
import model2.SnagCategory;

/**
 * The category picker's host: the project, its current and selected categories, and the category
 * picked or edited.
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
