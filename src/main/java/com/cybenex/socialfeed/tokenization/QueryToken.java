package com.cybenex.socialfeed.tokenization;

/**
 * The text typed for a mention search, including its trigger character (for example "@jo").
 */
public class QueryToken {

    private final String tokenString;

    public QueryToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }

    /** The trigger character the token starts with, or 0 when it has none. */
    public char getExplicitChar() {
        // Null and empty both give 0; otherwise the first character is returned as it is.
        return tokenString != null && !tokenString.isEmpty() ? tokenString.charAt(0) : 0;
    }
}
