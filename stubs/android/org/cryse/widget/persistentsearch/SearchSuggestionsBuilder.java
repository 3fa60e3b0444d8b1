// Stand-in for the PersistentSearchView library (org.cryse.widget.persistentsearch), written from the app's calls.
package org.cryse.widget.persistentsearch;

import java.util.Collection;

/** Gives the suggestions the search view lists under its field while editing. */
public interface SearchSuggestionsBuilder {
    /** Suggestions for an empty field. */
    Collection<SearchItem> buildEmptySearchSuggestion(int maxCount);

    /** Suggestions for the text typed so far. */
    Collection<SearchItem> buildSearchSuggestion(int maxCount, String query);
}
