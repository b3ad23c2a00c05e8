package callback;

/**
 * Receives the outcome of a picker screen: the picked list on success, or a message on cancel.
 */
public interface ResultCallback<T> {
    /**
     * T is whatever the picker returns, for example its picked list.
     */
    void onResult(T result);
}
