package com.cybenex.socialfeed.mentions;

/**
 * Receives the suggestions found for a mention query, with the name of the bucket they came from.
 */
public interface SuggestionsResultListener {
    /**
     * RichEditorView ignores the bucket name.
     */
    void onSuggestionsResult(SuggestionsResult result, String bucket);
}
