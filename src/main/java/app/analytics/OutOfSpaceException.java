package app.analytics;

import java.io.IOException;

/**
 * Thrown when CodedOutputStream, writing to a flat byte array, ran
 * out of space to store the encoded data.
 */
final public class OutOfSpaceException extends IOException {

    public OutOfSpaceException(String s, Throwable e) {
        // The detail text is appended after the fixed message, so callers always see the common
        // prefix.
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: " + s, e);
    }

    public OutOfSpaceException(Throwable e) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", e);
    }
}
