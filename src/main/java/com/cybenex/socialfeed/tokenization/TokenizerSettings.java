/*
 * Holds the two character sets that CharacterTokenizer reads; a character counts if it appears
 * anywhere in the string. The Builder starts with "@" as the only trigger and with space, newline
 * and a zero-width space as word breaks, so a setter is needed only for a set that differs.
 */
package com.cybenex.socialfeed.tokenization;

/**
 * Settings of CharacterTokenizer: the trigger characters and the characters that end a token.
 */
public class TokenizerSettings {

    public final String explicitChars;
    public final String wordBreakChars;

    public TokenizerSettings(String explicitChars, String wordBreakChars) {
        this.explicitChars = explicitChars;
        this.wordBreakChars = wordBreakChars;
    }

    public static class Builder {
        private String explicitChars = "@";
        private String wordBreakChars = " \n\u200B";

        public Builder setExplicitChars(String explicitChars) {
            this.explicitChars = explicitChars;
            return this;
        }

        public Builder setWordBreakChars(String wordBreakChars) {
            this.wordBreakChars = wordBreakChars;
            return this;
        }

        public TokenizerSettings build() {
            return new TokenizerSettings(explicitChars, wordBreakChars);
        }
    }
}
