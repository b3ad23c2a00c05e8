/*
 * Both bounds of a token are found by scanning outward from the cursor until a word-break
 * character or the end of the text. isTrigger checks a character against the explicit characters.
 */
package com.cybenex.socialfeed.tokenization;

/**
 * A token is the run of characters around the cursor between two word-break characters.
 */
public class CharacterTokenizer implements Tokenizer {

    private final TokenizerSettings settings;

    public CharacterTokenizer(TokenizerSettings settings) {
        this.settings = settings;
    }

    private boolean isWordBreak(char c) {
        return settings.wordBreakChars.indexOf(c) >= 0;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // The cursor is first clamped to 0..length, so a negative cursor or one past the end is
        // safe. For example, "hi @jo" with cursor 6 walks back to 3, while findTokenEnd from 6
        // stays at 6, which gives "@jo".
        int start = Math.min(Math.max(cursor, 0), text.length());
        while (start > 0 && !isWordBreak(text.charAt(start - 1))) {
            start--;
        }
        return start;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = Math.min(Math.max(cursor, 0), text.length());
        while (end < text.length() && !isWordBreak(text.charAt(end))) {
            end++;
        }
        return end;
    }

    @Override
    public boolean isTrigger(char c) {
        return settings.explicitChars.indexOf(c) >= 0;
    }
}
