/*
 * Callbacks for a search field opening, closing, changing and submitting text.
 */
package unnamed;

public interface SearchListener {
    void onSearchOpened();

    void onSearchClosed();

    void onQueryTextChange(String text);

    void onQueryTextSubmit(String text);
}
