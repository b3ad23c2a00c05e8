package com.cybenex.socialfeed.mentions;

import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The people found for one mention query.
 */
public class SuggestionsResult {

    /**
     * May be null. RichEditorView never shows a result with a null token.
     */
    private final QueryToken queryToken;
    private final List<Person> suggestions;

    public SuggestionsResult(QueryToken queryToken, List<Person> suggestions) {
        this.queryToken = queryToken;
        // Copied, so later changes to the caller's list do not alter a shown result.
        this.suggestions = suggestions == null ? new ArrayList<>() : new ArrayList<>(suggestions);
    }

    public QueryToken getQueryToken() {
        return queryToken;
    }

    /**
     * Returns the internal copy, so changes to the returned list change this result.
     */
    public List<Person> getSuggestions() {
        return suggestions;
    }
}
