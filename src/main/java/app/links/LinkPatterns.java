/*
 * Exposes the platform's email address regex as a plain pattern string.
 */
package app.links;

import android.util.Patterns;

public class LinkPatterns {

    public static final String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.pattern();
}
