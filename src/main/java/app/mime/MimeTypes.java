/*
 * Holds four wildcard MIME type patterns covering text, application, image and audio content.
 */
package app.mime;

public class MimeTypes
{
    /**
     * The array is public and not copied, so any caller can change its entries.
     */
    static public final String[] mimeTypes = new String[]
            {
                    "text/*",
                    "application/*",
                    "image/*",
                    "audio/*"
            };
}
