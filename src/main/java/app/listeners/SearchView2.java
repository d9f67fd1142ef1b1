/*
 * Clears a search, or shows results for a query and a selected hub.
 */
package app.listeners;

public interface SearchView2 {

    void clearSearch();

    void showResults(String query, String selectedHub);
}
