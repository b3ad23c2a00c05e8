package com.cybenex.appactivitytrackor.models;

/**
 * Where an item was opened or seen from, sent as the source with tracking and share links.
 */
public enum TrackingSource {
    /**
     * "menu" is sent via getValue. Renaming the constant does not change the wire value.
     */
    MENU("menu");

    private final String value;

    TrackingSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
