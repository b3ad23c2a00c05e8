package app.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging scroll listener for a list laid out by a LinearLayoutManager. When the user scrolls down
 * to within VISIBLE_THRESHOLD rows of the end and hasMore() says another page exists, onLoadMore()
 * runs once; it runs again only after the list has grown. The other hooks report the scroll
 * state, the scroll direction and whether the first row is on screen; they do nothing by default.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows that may still be below the last visible one when loading starts. With 20 rows, loading
     * starts once row 16 is on screen (16 + 3 >= 19).
     */
    public static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    /** Item count when the last page was asked for; another request waits until the list grows. */
    private int requestedAtCount = -1;
    /**
     * Starts true, so the first change reported is leaving the top; a list that opens at the top
     * reports nothing.
     */
    private boolean atTop = true;
    /**
     * Kept from onScrollStateChanged so that onScrolled can tell drags apart from flings and
     * programmatic scrolls.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private EndlessScrollCallbacks callbacks;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    public abstract boolean hasMore();

    /** The user started dragging the list. */
    public void onScrollStarted() {
    }

    /** The list came to rest; runs just before onScrollStopped. */
    public void onScrollIdle() {
    }

    /** The list came to rest. */
    public void onScrollStopped() {
    }

    /** The list moved under the user's finger (a scroll step while dragging). */
    public void onScrolledByUser() {
    }

    /** The rows on screen changed (called after each scroll step). */
    public void onVisibleItemsChanged() {
    }

    /** Every scroll step with its vertical distance (positive when scrolling down). */
    public void onVerticalScroll(int dy) {
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    /** The first row came back on screen. */
    public void onScrolledToTop() {
    }

    /** The first row left the screen. */
    public void onScrolledAwayFromTop() {
    }

    /** The last row came on screen. */
    public void onLastItemVisible() {
    }

    /** Positions of the rows that are at least partly on screen, in order. */
    public List<Integer> getVisiblePositions() {
        List<Integer> positions = new ArrayList<>();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
            // The range is inclusive: first 4 and last 7 give [4, 5, 6, 7]. The list is empty when
            // either end is NO_POSITION.
            for (int i = first; i <= last; i++) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** Also tells these callbacks when the last row shows and when the first row is back. */
    public void setCallbacks(EndlessScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Forgets the last page request, e.g. after a refresh that emptied the list. */
    public void reset() {
        requestedAtCount = -1;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        // SETTLING (a fling) calls neither hook.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrollStarted();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
            onScrollStopped();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only drags reach onScrolledByUser; flings and programmatic scrolls skip it.
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrolledByUser();
        }
        // A step with dy 0, such as the one RecyclerView reports after a layout pass, reaches
        // onVerticalScroll but neither direction hook.
        onVerticalScroll(dy);
        if (dy > 0) {
            onScrollDown();
        } else if (dy < 0) {
            onScrollUp();
        }

        // NO_POSITION (-1), as for an empty list, also counts as at the top.
        boolean firstVisible = layoutManager.findFirstVisibleItemPosition() <= 0;
        if (firstVisible != atTop) {
            atTop = firstVisible;
            if (atTop) {
                onScrolledToTop();
                if (callbacks != null) {
                    callbacks.onReachedTop();
                }
            } else {
                onScrolledAwayFromTop();
            }
        }
        onVisibleItemsChanged();

        int itemCount = layoutManager.getItemCount();
        // Only downward steps count. This fires on each such step while the last row shows, not
        // once.
        if (dy > 0 && itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            onLastItemVisible();
            if (callbacks != null) {
                callbacks.onReachedBottom();
            }
        }
        // The list shrank below the size at the last request, for example after a refresh. The
        // guard is lifted; otherwise loading would wait until the list grew past its old size.
        if (itemCount < requestedAtCount) {
            requestedAtCount = -1;
        }
        // Asks only after the list has grown since the last request, so a page still on its way is
        // not requested twice. hasMore() runs last, only when the other tests pass.
        if (dy > 0 && itemCount > requestedAtCount
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount - 1
                && hasMore()) {
            // Recorded before onLoadMore runs, so any scroll step it triggers already sees the
            // guard.
            requestedAtCount = itemCount;
            onLoadMore();
        }
    }
}
