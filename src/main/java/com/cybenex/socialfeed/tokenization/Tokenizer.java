package com.cybenex.socialfeed.tokenization;

/**
 * Finds the word around the cursor and tells whether a character starts a mention.
 */
public interface Tokenizer {

    /**
     * With findTokenEnd this bounds the word being typed at the cursor.
     */
    int findTokenStart(CharSequence text, int cursor);

    int findTokenEnd(CharSequence text, int cursor);

    boolean isTrigger(char c);
}
