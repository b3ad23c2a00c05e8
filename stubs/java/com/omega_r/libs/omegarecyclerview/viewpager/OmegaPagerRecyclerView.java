/*
 * Stand-in for OmegaRecyclerView's pager (com.omega-r.libs:omegarecyclerview), which no registry
 * here serves: a horizontal RecyclerView that snaps one page at a time, with only the members
 * the app calls.
 */
package com.omega_r.libs.omegarecyclerview.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal LinearLayoutManager with a PagerSnapHelper settles one page at a time, and one
 * scroll listener drives all callbacks: a drag start or idle reports onScrollStart or onScrollEnd,
 * and idle on a new fully visible page updates currentItem and fires onPageSelected. Every state
 * change is forwarded to page listeners. Each scroll, and setting a transformer, passes each child
 * its centre's offset from the pager's centre in child widths (pager 1080 wide, child 1080..2160:
 * (1620-540)/1080 = 1). The autoScroll and infinite flags are only stored.
 */
public class OmegaPagerRecyclerView extends RecyclerView {

    /** Changes a page's view by its distance from the centre (-1 left page, 0 centre, 1 right). */
    public interface ItemTransformer {
        void transformItem(View item, float position);
    }

    /** Scroll of the pager between pages: start (drag begins), end (settled) and progress. */
    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentHolder, int adapterPosition);

        void onScrollEnd(T currentHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentIndex, int newIndex, T currentHolder, T newHolder);
    }

    private final List<ScrollStateChangeListener<ViewHolder>> scrollStateListeners = new ArrayList<>();
    private final LinearLayoutManager pagerLayoutManager;
    private final List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private ItemTransformer itemTransformer;
    private boolean autoScrollEnabled;
    private boolean infinite;
    private int currentItem;

    public OmegaPagerRecyclerView(Context context) {
        this(context, null);
    }

    public OmegaPagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(pagerLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING || newState == SCROLL_STATE_IDLE) {
                    ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
                    int position = newState == SCROLL_STATE_IDLE ? pagerLayoutManager.findFirstCompletelyVisibleItemPosition() : currentItem;
                    for (ScrollStateChangeListener<ViewHolder> listener : scrollStateListeners) {
                        if (newState == SCROLL_STATE_DRAGGING) {
                            listener.onScrollStart(holder, position);
                        } else {
                            listener.onScrollEnd(findViewHolderForAdapterPosition(position), position);
                        }
                    }
                }
                if (newState == SCROLL_STATE_IDLE) {
                    int position = pagerLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != NO_POSITION && position != currentItem) {
                        currentItem = position;
                        for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                            listener.onPageSelected(position);
                        }
                    }
                }
                for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                    listener.onPageScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return pagerLayoutManager;
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
        applyTransformer();
    }

    public void setAutoScrollEnabled(boolean autoScrollEnabled) {
        this.autoScrollEnabled = autoScrollEnabled;
    }

    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public boolean isInfinite() {
        return infinite;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null) {
            pageChangeListeners.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(ScrollStateChangeListener<? extends ViewHolder> listener) {
        if (listener != null) {
            scrollStateListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, false);
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        currentItem = position;
        if (smoothScroll) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
        for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageSelected(position);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null || getWidth() == 0) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float width = Math.max(1, child.getWidth());
            itemTransformer.transformItem(child, (childCentre - centre) / width);
        }
    }
}
