/*
 * Turns RecyclerView scroll callbacks into higher-level events for a vertical list. A drag start
 * maps to onScrollStarted and coming to rest maps to onScrollStopped. Each scroll step reports its
 * direction to the optional ScrollDirectionListener and fires a top transition once per change. It
 * also asks for another page when scrolling down near the end while isLoading() is false.
 * Subclasses must keep isLoading() true while a page is being fetched, or onLoadMore runs again on
 * every downward step near the end.
 */
package app.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for a list laid out by a LinearLayoutManager: reports leaving and reaching the
 * top, the start and end of a scroll, the direction (to an optional ScrollDirectionListener), and
 * asks for more rows near the end unless a load is running.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {

    public static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private ScrollDirectionListener scrollDirectionListener;
    /**
     * Starts true, so the first transition that can be reported is leaving the top;
     * onScrolledToTop needs a prior move away.
     */
    private boolean atTop = true;

    public ScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledFromTop();

    public abstract void onScrolledToTop();

    public abstract void onLoadMore();

    public abstract boolean isLoading();

    public abstract void onScrollStarted();

    public abstract void onScrollStopped();

    public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrollStarted();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStopped();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (scrollDirectionListener != null) {
            if (dy > 0) {
                scrollDirectionListener.onScrollDown();
            } else if (dy < 0) {
                scrollDirectionListener.onScrollUp();
            }
        }
        // A partly clipped first row does not count as the top. An empty list gives NO_POSITION
        // (-1), which this comparison treats as being at the top.
        boolean firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition() <= 0;
        if (firstVisible != atTop) {
            atTop = firstVisible;
            if (atTop) {
                onScrolledToTop();
            } else {
                onScrolledFromTop();
            }
        }
        // Only downward steps load. Example with 20 items: the last index is 19, so 16 + 3 >= 19
        // fires when the last visible position reaches 16, that is, with three rows still below
        // the screen.
        if (dy > 0 && !isLoading()
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
