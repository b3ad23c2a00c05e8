package com.cybenex.appactivitytrackor.models;

/**
 * How the user reached an item, sent as "origin" with content requests and links.
 */
public enum ActivityOrigin {
    /**
     * "scan" is the value sent over the wire. getValue returns it, not the constant's name.
     */
    SCAN("scan");

    private final String value;

    ActivityOrigin(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
