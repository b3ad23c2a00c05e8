package com.cybenex.base.model;

/**
 * An error that belongs to one item of a paged list (the page at position failed to load).
 */
public class PositionedErrorModel {

    /**
     * Defaults to 0 until set, which cannot be told apart from an error at position 0.
     */
    private int position;

    private Throwable error;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
