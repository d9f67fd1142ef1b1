/*
 * Each open method asks the host to show one filter page. isCategoryFilterEnabled lets the
 * fragment ask the host whether that filter is on.
 */
package listeners;

/**
 * The host of the snag FilterFragment: opens each filter page and applies the switches.
 */
public interface FilterActionListener {

    boolean isCategoryFilterEnabled();

    void onClientItemsSelected();

    void onChecklistNorbenixOnlyChanged();

    void openManagerFilter();

    void openRecipientsFilter();

    void openChecklistFilter();

    void openCategoryFilter();

    void openCategory2Filter();

    void openLocationsFilter();
}
