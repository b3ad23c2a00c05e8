package socket;

/**
 * Receives the chat socket's events. The Object... arguments are the socket.io event arguments as
 * received (typically one JSON object or its text); ChatRepository calls these on the main thread.
 */
public interface SocketCallback {

    void onConnected(Object... args);

    void onReconnected(Object... args);

    /**
     * The disconnect and error handlers may throw, so whoever calls them has to handle the checked
     * Exception.
     */
    void onDisconnected() throws Exception;

    void onError(Throwable error) throws Exception;

    void onSendingStarted(Object... args);

    void onRoomJoined(Object... args);

    void onRoomLeft();

    void onRoomDetails(Object... args);

    void onJoined(Object... args);

    void onTypingStart(Object... args);

    void onTypingEnd(Object... args);

    void onMessageReceived(Object... args);

    void onMessageUpdated(Object... args);

    /**
     * This one gets the date text itself rather than the raw event arguments.
     */
    void onLastSeen(String date);
}
