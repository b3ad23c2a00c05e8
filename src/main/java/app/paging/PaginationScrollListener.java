package app.paging;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging listener for a list laid out by a LinearLayoutManager: asks for the next page when the
 * user scrolls down near the end and hasMorePages() allows it (once per list size), and reports
 * the scroll direction and whether the list is moving or idle.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    public static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    /**
     * Item count at the last request. -1 means no request yet, so any count qualifies.
     */
    private int requestedAtCount = -1;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    public abstract boolean hasMorePages();

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    /** The list started moving (dragged or flung). */
    public abstract void onScrolling();

    public abstract void onScrollIdle();

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
        } else {
            // Called for both dragging and settling, so one fling can report it twice.
            onScrolling();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            onScrollDown();
        } else if (dy < 0) {
            onScrollUp();
        }
        int itemCount = layoutManager.getItemCount();
        // A list that has shrunk, for example after a reset, allows a new request.
        if (itemCount < requestedAtCount) {
            requestedAtCount = -1;
        }
        // For example, with 20 items and item 16 the last visible: 16 + 3 >= 19 requests a page,
        // then nothing more until the count exceeds 20. hasMorePages() is asked last.
        if (dy > 0 && itemCount > requestedAtCount
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount - 1
                && hasMorePages()) {
            requestedAtCount = itemCount;
            onLoadMore();
        }
    }
}
