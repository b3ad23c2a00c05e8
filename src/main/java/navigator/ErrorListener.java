package navigator;

/**
 * Told when the fragment navigator could not carry out a transaction.
 */
public interface ErrorListener {
    /**
     * message names the failed step; throwable is what it threw.
     */
    void onError(String message, Throwable throwable);
}
