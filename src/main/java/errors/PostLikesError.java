package errors;

/**
 * A post has no likes yet. canBeFirst is true when the message invites the user to be the first.
 */
public class PostLikesError extends NoContentException {

    private final boolean canBeFirst;

    /**
     * Unlike NoContentException, there is no constructor without a message here.
     */
    public PostLikesError(boolean canBeFirst, String message, ErrorType errorType) {
        super(message, errorType);
        this.canBeFirst = canBeFirst;
    }

    public boolean isCanBeFirst() {
        return canBeFirst;
    }
}
