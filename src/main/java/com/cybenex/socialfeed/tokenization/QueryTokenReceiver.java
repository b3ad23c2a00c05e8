package com.cybenex.socialfeed.tokenization;

import java.util.List;

/**
 * Starts the search for a mention query and returns the names of the buckets it will answer in.
 */
public interface QueryTokenReceiver {
    /**
     * Gets the whole token, trigger included; the returned names are the buckets its results will
     * come in.
     */
    List<String> onQueryReceived(QueryToken queryToken);
}
