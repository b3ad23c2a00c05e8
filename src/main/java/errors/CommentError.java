package errors;

/**
 * An item has no comments yet; the error views pick their illustration by this type.
 */
public class CommentError extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public CommentError(ErrorType errorType) {
        super(errorType);
    }

    public CommentError(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
