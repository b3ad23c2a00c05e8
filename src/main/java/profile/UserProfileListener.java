package profile;

/**
 * A tap on a user's name in rich text.
 */
public interface UserProfileListener {
    /**
     * The id and name of the user whose name was tapped.
     */
    void onUserClicked(int userId, String userName);
}
