package logout;

/**
 * Told how the server-side logout ended.
 */
public interface LogoutCallback {
    /**
     * LogoutHelper calls these on the main thread.
     */
    void onSuccess();

    void onFailure();
}
