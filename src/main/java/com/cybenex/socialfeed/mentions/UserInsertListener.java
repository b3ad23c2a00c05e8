package com.cybenex.socialfeed.mentions;

/**
 * Told when a mention has been inserted into the editor text.
 */
public interface UserInsertListener {
    /**
     * RichEditorView calls this after the mention is in the text and the list is hidden.
     */
    void onUserInserted();
}
