package errors;

/**
 * The notification list is empty; the error views pick their illustration by this type.
 */
public class NotificationException extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public NotificationException(ErrorType errorType) {
        super(errorType);
    }

    public NotificationException(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
