package pagination;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Snapshot of a room's messages, oldest first, as published to the chat screen.
 */
public class MessageList<T> extends ArrayList<T> {

    public MessageList() {
    }

    /**
     * Copies the elements, so later changes to items do not alter this snapshot.
     */
    public MessageList(Collection<? extends T> items) {
        super(items);
    }
}
