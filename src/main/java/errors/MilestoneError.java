package errors;

/**
 * A milestone has no celebrations yet. canBeFirst is true when the message invites the user to be the first.
 */
public class MilestoneError extends NoContentException {

    private final boolean canBeFirst;

    /**
     * Unlike NoContentException, there is no constructor without a message.
     */
    public MilestoneError(boolean canBeFirst, String message, ErrorType errorType) {
        super(message, errorType);
        this.canBeFirst = canBeFirst;
    }

    public boolean isCanBeFirst() {
        return canBeFirst;
    }
}
