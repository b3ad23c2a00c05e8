package app.dashboard;

/**
 * Constants of the dashboard screens.
 */
public class DashboardConstants {

    /** States of the social channel list while it loads. */
    public enum LoadState {
        LOADING(0),
        SUCCESS_CHANNEL_LOADING(1),
        NO_CHANNELS(2),
        API_ERROR(3);

        /**
         * Each state carries its own code, so reordering the constants leaves the getCode values
         * unchanged.
         */
        private final int code;

        LoadState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
