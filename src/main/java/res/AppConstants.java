package res;

/**
 * Constants shared by the feed screens.
 */
public class AppConstants {

    /** Feed kinds as the search and feed endpoints number them. */
    public enum FeedType {
        /**
         * These are the endpoints' numbers and they have gaps, so use getValue(), never ordinal().
         */
        CONTENT(0),
        RECOGNITION(7),
        SOCIAL(8);

        private final int value;

        FeedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
