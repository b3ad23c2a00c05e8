/*
 * Callback for a chosen content item and for the compact view flag.
 */
package app.callback;

import com.cybenex.content.new_models.Content;

public interface ContentCallback {
    void onContentSelected(Content content) throws Exception;

    void setCompactView(boolean compactView) throws Exception;
}
