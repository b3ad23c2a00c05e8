package errors;

/**
 * A global search found nothing; the error views pick their illustration by this type.
 */
public class GlobalSearchException extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public GlobalSearchException(ErrorType errorType) {
        super(errorType);
    }

    public GlobalSearchException(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
