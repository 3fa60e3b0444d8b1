/*
 * Builds search suggestions for a persistent search widget: a query starting with @, # or ~ gives
 * one suggestion of that kind, and a plain query gives one of each kind with the marker added to
 * the value. History items whose value starts with the query are appended after these.
 */
package com.zaltevik.adarshmitr;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cryse.widget.persistentsearch.SearchItem;
import org.cryse.widget.persistentsearch.SearchSuggestionsBuilder;

public class SampleSuggestionsBuilder implements SearchSuggestionsBuilder {
    private Context mContext;
    /**
     * History list, created empty in the constructor; the empty-search path returns a copy of it.
     */
    private List<SearchItem> mHistorySuggestions;

    public SampleSuggestionsBuilder(Context context) {
        mHistorySuggestions = new ArrayList<SearchItem>();
        mContext = context;
        createHistorys();
    }

    private void createHistorys() {
    }

    public Collection<SearchItem> buildEmptySearchSuggestion(int maxCount) {
        List<SearchItem> empty = new ArrayList<SearchItem>();
        empty.addAll(mHistorySuggestions);
        return empty;
    }

    public Collection<SearchItem> buildSearchSuggestion(int maxCount, String query) {
        List<SearchItem> result = new ArrayList<SearchItem>();

        // The first character picks the kind and substring(1) drops it from the label, e.g.
        // "@asha" gives the people label followed by "asha" with value "@asha".
        if (query.startsWith("@")){

            result.add(new SearchItem(mContext.getString(R.string.search_people) + query.substring(1), query, 1));

        }
        else if (query.startsWith("#")){

            result.add(new SearchItem(mContext.getString(R.string.search_community) + query.substring(1), query, 1));

        }
        else if (query.startsWith("~")){

            result.add(new SearchItem(mContext.getString(R.string.search_district) + query.substring(1), query, 1));

        }
        else {

            // A plain query yields three suggestions, people, community and district, each with
            // its marker prefixed to the value.
            result.add(new SearchItem(mContext.getString(R.string.search_people) + query , "@" + query, 1));
            result.add(new SearchItem(mContext.getString(R.string.search_community) + query , "#" + query, 1));
            result.add(new SearchItem(mContext.getString(R.string.search_district) + query , "~" + query, 1));

        }
        // Matching is by prefix on the raw query, so a history value has to carry the same marker
        // to match.
        for (SearchItem item : mHistorySuggestions) {
            if (item.getValue().startsWith(query)) {
                result.add(item);
            }
        }
        return result;
    }
}
