package errors;

/**
 * No leaderboard is available; the error views pick their illustration by this type.
 */
public class LeaderboardEmptyException extends ErrorException {

    /**
     * Without a message; the error type alone decides how it is shown.
     */
    public LeaderboardEmptyException(ErrorType errorType) {
        super(errorType);
    }

    public LeaderboardEmptyException(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
