/*
 * Stores recent search queries for the platform's search suggestion framework, under a fixed
 * authority and a mode that also keeps a second line for each entry. clearSearch wipes that stored
 * history.
 */
package com.cytezo.shareall.provider;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

        public final static String AUTHORITY = "com.cytezo.shareall.MySuggestionProvider";
        /**
         * The same authority and mode are passed to both setupSuggestions and
         * SearchRecentSuggestions, so both work on the same history.
         */
        public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

        public MySuggestionProvider() {
            setupSuggestions(AUTHORITY, MODE);
        }

        public static void clearSearch(Context context) {

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, AUTHORITY, MODE);
            suggestions.clearHistory();
        }

    }
