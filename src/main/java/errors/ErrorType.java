package errors;

/**
 * How an error is shown to the user: an inline empty-state view, an alert dialog, a toast, only a
 * log line, or nothing.
 */
public enum ErrorType {
    ERROR_VIEW,
    ERROR_ALERT,
    ERROR_TOAST,
    ERROR_LOG,
    /**
     * The error is neither shown nor logged.
     */
    ERROR_NONE
}
