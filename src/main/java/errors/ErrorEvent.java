package errors;

/**
 * Wraps a failure (HTTP, network or app error) with the way it should be shown. View models post
 * it into their error LiveData; BaseActivity/BaseFragment.handleError route it by its cause.
 */
public class ErrorEvent extends RuntimeException {

    private final ErrorType errorType;

    public ErrorEvent(Throwable cause, ErrorType errorType) {
        // Takes the cause's message. A null cause leaves both the message and the cause null.
        super(cause != null ? cause.getMessage() : null, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
