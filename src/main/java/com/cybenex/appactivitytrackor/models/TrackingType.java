package com.cybenex.appactivitytrackor.models;

/**
 * Which list an item was seen in, sent with view tracking.
 */
public enum TrackingType {
    /**
     * "feed" is sent via getValue. Renaming the constant does not change the wire value.
     */
    FEED("feed");

    private final String value;

    TrackingType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
