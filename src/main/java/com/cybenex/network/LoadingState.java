package com.cybenex.network;

/**
 * Progress of a request, posted by view models: LOADING/LOADING_STARTED when it starts,
 * LOADING_COMPLETED when it ends; the SHIMMER_ and CIRCULAR_ pairs say which loader to show.
 */
public enum LoadingState {
    LOADING,
    LOADING_STARTED,
    LOADING_COMPLETED,
    SHIMMER_LOADING,
    SHIMMER_LOADING_COMPLETED,
    CIRCULAR_LOADING,
    CIRCULAR_LOADING_COMPLETED,
    /** A survey is being fetched before it opens. */
    SURVEY_LOADING,
    /**
     * Ends SURVEY_LOADING, just as each _COMPLETED value ends the state with its prefix.
     */
    SURVEY_LOADING_COMPLETED
}
