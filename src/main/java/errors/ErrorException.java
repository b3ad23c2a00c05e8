package errors;

/**
 * An app-level error with a message for the user and the way to show it (see
 * BaseFragment.handleAppException / BaseActivity.handleGeneralError).
 */
public class ErrorException extends RuntimeException {

    private final ErrorType errorType;

    public ErrorException(ErrorType errorType) {
        // No message; the type alone decides how it is shown.
        this(null, errorType);
    }

    /** An error that is only logged. */
    public ErrorException(String message) {
        // Defaults to ERROR_LOG, so the message is logged rather than shown.
        this(message, ErrorType.ERROR_LOG);
    }

    public ErrorException(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
