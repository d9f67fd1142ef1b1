/*
 * Navigation actions for a screen: back, home, menu open and close, drawer, search, filters,
 * title, tag mode, and adding a snag or form.
 */
package app.listeners;

import app.model.types.TagMode;

public interface NavigationView {
    void goBack();

    void showTitle(String title);

    void openMenu();


    void openSearch();

    void setTagMode(TagMode tagMode);

    void closeMenu();

    void openHome();


    void showDrawer();

    void openFilters();

    void showAddSnag();

    void showAddNewForm();
}
