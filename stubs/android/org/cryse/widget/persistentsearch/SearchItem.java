// Stand-in for the PersistentSearchView library (org.cryse.widget.persistentsearch), written from the app's calls.
package org.cryse.widget.persistentsearch;

/** One suggestion row: the title is shown, the value is what a tap searches for. */
public class SearchItem {
    public static final int TYPE_SEARCH_ITEM_HISTORY = 0;
    public static final int TYPE_SEARCH_ITEM_SUGGESTION = 1;

    private final String title;
    private final String value;
    private final int type;

    public SearchItem(String title, String value, int type) {
        this.title = title;
        this.value = value;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
