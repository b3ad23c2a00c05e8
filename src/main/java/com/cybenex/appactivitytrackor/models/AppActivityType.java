package com.cybenex.appactivitytrackor.models;

/**
 * Where in the app the user met an item (like TrackingType): sent as the item's "source" when it
 * is opened and as the list type with view tracking.
 */
public enum AppActivityType {
    /**
     * The lowercase strings are what the server receives. The constant names are never sent.
     */
    NOTIFICATION("notification"),
    SEARCH("search");

    private final String value;

    AppActivityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
