package callbacks;

/**
 * What a screen tells its error and loading views: whether it has content to show, that it is
 * loading, and how to retry the request that failed.
 */
public interface ViewCallbacks {
    /**
     * Called from the error view to repeat the request that failed.
     */
    void retryRequest();

    void setLoading(boolean isLoading);

    boolean hasContent();
}
