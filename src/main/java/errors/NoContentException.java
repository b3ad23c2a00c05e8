package errors;

/**
 * A list or item has no content; the error views pick their illustration by this type.
 */
public class NoContentException extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public NoContentException(ErrorType errorType) {
        super(errorType);
    }

    public NoContentException(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
