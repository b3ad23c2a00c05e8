package errors;

/**
 * A user search found nothing; the error views pick their illustration by this type.
 */
public class SearchUserException extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public SearchUserException(ErrorType errorType) {
        super(errorType);
    }

    public SearchUserException(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
