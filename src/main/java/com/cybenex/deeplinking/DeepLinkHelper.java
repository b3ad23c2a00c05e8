package com.cybenex.deeplinking;

/**
 * Deep link constants shared by the screens.
 */
public class DeepLinkHelper {

    /** Kind of milestone a list or a milestone search is about; the value goes to the server. */
    public enum MilestoneType {
        /**
         * These values are sent to the server, so they must not be renumbered.
         */
        Birthday(1),
        Anniversary(2);

        private final int value;

        MilestoneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Kind of item a comments/likes screen is about (the "CONTENT_TYPE" extra): 7 recognition, 8 social post. */
    public enum ModuleType {
        CONTENT(0),
        RECOGNITION(7),
        SOCIAL(8);

        private final int value;

        ModuleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * True when the text is a link the app can open itself (an http(s) address with a host, or
     * an app:/// link); anything else, such as a bare code from a scan, is not.
     */
    public static boolean isValidDeepLink(String link) {
        // A null or blank text is never a link.
        if (link == null || link.trim().isEmpty()) {
            return false;
        }
        // Surrounding spaces are trimmed so a pasted or scanned text still parses.
        android.net.Uri uri = android.net.Uri.parse(link.trim());
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // An http(s) text with no host, such as "https:", cannot be opened.
            return uri.getHost() != null && !uri.getHost().isEmpty();
        }
        // The scheme is compared ignoring case. Any other scheme, or none, is rejected.
        return "app".equalsIgnoreCase(scheme);
    }

    /** Screen a search or a link opens into, numbered like the dashboard tabs (1 = social feed). */
    public enum DeepLinkScreens {
        SOCIAL(1);

        private final int value;

        DeepLinkScreens(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
