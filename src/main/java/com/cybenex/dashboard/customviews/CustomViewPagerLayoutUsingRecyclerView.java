/*
 * Hosts a horizontally paging carousel of featured items with a sticky header above it, built from
 * an inflated layout. initViews wires the pager, adapter, page indicator and touch and scroll
 * listeners, and setData then fills the adapter and a local copy of the list. The touch listeners
 * record when the user last touched the pager, and scrollToNextItem uses that time to hold back
 * automatic advancing. The page-change and scroll listeners tell a registered
 * SwipeRefreshEnableDisableListener to turn pull-to-refresh off while the pager moves and back on
 * when it settles. The page-change listener also makes the first and last pages wrap around to
 * each other.
 */
package com.cybenex.dashboard.customviews;

import decorations.CarouselTransformer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapters.FeaturedPagerAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.ImageLoader;

import feed.FeaturedClickListener;
import listeners.SwipeRefreshEnableDisableListener;

public class  CustomViewPagerLayoutUsingRecyclerView extends LinearLayout {
    public SwipeRefreshEnableDisableListener swipeRefreshListener;
    public  Context context;
    public FeaturedPagerAdapter adapter;
    public HorizontalRecyclerView unifiedViewPager;
    public ConstraintLayout stickyHeaderLayout;
    public TextView stickyTitleView;
    public ImageView stickyImageView;
    /**
     * Time in milliseconds of the most recent touch other than ACTION_UP; 0 means no touch is
     * holding back auto-scroll.
     */
    public long lastTouchTime = 0L;
    /**
     * Copy of the last non-empty list given to setData; its size sets the wrap-around bounds and
     * the auto-scroll limit.
     */
    public List<HEFeaturedItem> featuredList;
    public IndefinitePagerIndicator pagerIndicator;
    /**
     * Position recorded at the previous idle state, compared with currentPosition to detect a
     * swipe at an end that did not change the page.
     */
    public int lastPosition;
    public int currentPosition;
    /**
     * Set right after a wrap jump so the idle state that follows the jump does not trigger a
     * second jump back.
     */
    public boolean isWrapping;  // Flag to check, In Circular loop Infinte have happened or not
    /**
     * Cleared while a finger is down and set again on ACTION_UP; scrollToNextItem does nothing
     * while it is false.
     */
    public boolean autoScrollEnabled = true;

    public CustomViewPagerLayoutUsingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any failure during setup is logged rather than thrown, which can leave the view fields
        // null.
        try {
            // Must run before initViews, which inflates the layout with this context.
            setContext(context);
            featuredList = new ArrayList<>();
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {

        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 0 is the idle state, reached when a drag or settle has finished.
                if(state == 0)
                {
                    dispatchSwipeRefreshEvent(true);

                    // A settle at the same end page as the last settle means the user swiped past
                    // an end. With 4 items resting on page 3, a swipe toward page 4 settles on 3
                    // again, so the pager jumps to 0, and a swipe back from 0 jumps to 3.
                    if(lastPosition == currentPosition
                            && (currentPosition == 0 || currentPosition == featuredList.size()-1)) {
                        if(!isWrapping) {
                            if(currentPosition == 0)
                              unifiedViewPager.setCurrentItem(featuredList.size()-1);
                            else
                                unifiedViewPager.setCurrentItem(0);
                             isWrapping = true;
                        } else
                            isWrapping = false;
                    }
                    else
                        isWrapping = false;

                    // Taken only on idle, so it holds the page at the end of the previous
                    // completed swipe.
                    lastPosition = currentPosition;
                }
                else {
                    // Turns pull-to-refresh off while the pager is dragged or settling, so a
                    // horizontal swipe does not start a refresh.
                    dispatchSwipeRefreshEvent(false);
                }
            }

            @Override
            public void onPageSelected(int position) {

                currentPosition = position;
            }
        };
    }

    private void setContext(Context context) throws NullPointerException
    {
        // A null context throws here; the constructor catches and logs it, so initViews never
        // runs.
        Objects.requireNonNull(context);

        try
        {
            this.context = context;
        }
        catch(Exception e)
        {
            Utilities.Log(e);
        }
    }

    public List<HEFeaturedItem> getFaturedList() {
        return featuredList;
    }


    public SwipeRefreshEnableDisableListener getSwipeRefreshEnableDisableListener() {
        return swipeRefreshListener;
    }

    public HorizontalRecyclerView getUnifiedViewPager() {

       return unifiedViewPager;
    }


    // Hides the sticky header when hidden is true, shows it otherwise
    public void setStickyHeaderHidden(boolean hidden) throws Exception {
        if(hidden) {
            if(stickyHeaderLayout != null && stickyHeaderLayout.getVisibility() ==
                    View.VISIBLE)
                stickyHeaderLayout.setVisibility(GONE);
        }
        else {
            if(stickyHeaderLayout != null && stickyHeaderLayout.getVisibility() ==
                    GONE)
                stickyHeaderLayout.setVisibility(View.VISIBLE);
        }
    }


   /**
    * Must run after the context is set. The pager height is 15% of Utilities.getWidth(context),
    * for example 162 px for a width of 1080.
    */
   public void initViews() throws Exception {

        setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.VERTICAL);

        // Inflating the view pager layout
        View rootView = (View) inflate(context, LayoutIds.layout_viewpager_home_recycle, null);
        addView(rootView);

        stickyHeaderLayout = rootView.findViewById(ViewIds.sticky_view_pager_header);

        stickyTitleView = rootView.findViewById(ViewIds.tv_sticky_header_title);
        stickyImageView = rootView.findViewById(ViewIds.iv_sticky_header_title);
        unifiedViewPager = rootView.findViewById(ViewIds.viewpager_unified_feeds);
        pagerIndicator = rootView.findViewById(ViewIds.worm_dots_indicator);

        // No item animator, so the full refresh in setData redraws items without change
        // animations.
        unifiedViewPager.setItemAnimator(null);

        adapter = new FeaturedPagerAdapter(context);
        // Items are scaled between 0.8 and 1.1 by the carousel transformer as they move across the
        // pager.
        unifiedViewPager.setItemTransformer(
                new CarouselTransformer.Builder()
                        .setMaxScale(1.1f)
                        .setMinScale(0.8f)
                        .build());
        // The library's own auto-scroll is off; advancing is done by calls to scrollToNextItem.
        unifiedViewPager.setAutoScrollEnabled(false);
        unifiedViewPager.setAdapter(adapter);
        unifiedViewPager.addOnPageChangeListener(getOnPageChangeListener());
        ViewGroup.LayoutParams lp = new ConstraintLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT,  (int)(0.15 * Utilities.getWidth(context)));
        unifiedViewPager.setLayoutParams(lp);
        // If the hosting context implements FeaturedClickListener, it receives item clicks unless
        // setOnViewPagerItemClickListener replaces it later.
        if (context instanceof FeaturedClickListener) {
            adapter.setOnItemClickListener((FeaturedClickListener) context);
        }

        unifiedViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than ACTION_UP (down, move, cancel) stamps the time and pauses
                // auto-scroll. Returning false leaves the event to the pager's normal scrolling
                // and click handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    autoScrollEnabled = true;
                } else {
                    lastTouchTime = System.currentTimeMillis();
                    autoScrollEnabled = false;
                }

                return false;
            }
        });

        // Same handling as the pager's listener, for touches that this layout receives itself.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    autoScrollEnabled = true;
                } else {
                    lastTouchTime = System.currentTimeMillis();
                    autoScrollEnabled = false;
                }

                return false;
            }
        });

        unifiedViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Mirrors the page-change listener for RecyclerView scroll states: pull-to-refresh
                // is on only when scrolling is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatchSwipeRefreshEvent(true);
                } else {
                    dispatchSwipeRefreshEvent(false);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Errors from the layout manager or adapter are logged so a scroll callback never
                // throws.
                try {
                    int lastVisibleItem = unifiedViewPager.getLayoutManager().findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem == unifiedViewPager.getAdapter().getItemCount()) {
                        if (dx > 0) {
                            unifiedViewPager.getLayoutManager().scrollToPosition(0);
                        }
                    }
                }catch (Exception e)
                {
                    Utilities.Log(e);
                }


            }
        });


    }

    /**
     * Clears the touch hold so auto-scroll may resume, then moves the pager back to the last
     * selected page and redraws it.
     */
    public void restoreCurrentPage()
    {
        lastTouchTime = 0;
        unifiedViewPager.setCurrentItem(currentPosition);
        unifiedViewPager.invalidate();
    }


    /**
     * Advances only when auto-scroll is enabled and the last touch was more than 10 000 ms ago;
     * with a touch at t, the first call after t + 10000 advances. With 5 items on page 4, next is
     * 5, so the pager jumps to 0 without animation instead of animating forward. lastTouchTime is
     * reset so later calls are not delayed.
     */
    public void scrollToNextItem()
    {
        try {
            Utilities.e("Featured List", "onScrollItem");
            if (autoScrollEnabled) {
                if (lastTouchTime < System.currentTimeMillis() - 10000) {
                    int next = unifiedViewPager.getCurrentItem() + 1;
                    Utilities.e("Featured List", "onScrollItem - Execution");
                    currentPosition = next;
                    if (next < featuredList.size()) {
                        unifiedViewPager.setCurrentItem(next, true);
                    } else {
                        unifiedViewPager.setCurrentItem(0, false);
                    }
                    lastTouchTime = 0;
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }


    }

   /*
     * Tells the listener whether pull to refresh may be enabled
     * */

    public final void dispatchSwipeRefreshEvent(boolean enableDrag)
    {
        // Nothing happens when no listener is registered.
        if(swipeRefreshListener != null)
            swipeRefreshListener.setSwipeRefreshEnabled(enableDrag);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any touch hold from before the view was detached, so auto-scroll is not delayed
        // after it is reattached.
        lastTouchTime = 0;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * A null or empty input leaves the current items and indicator unchanged. The adapter receives
     * inputList itself, while featuredList keeps its own copy of the items.
     */
    public void setData(List<HEFeaturedItem> inputList) throws Exception, NullPointerException {
          if(inputList != null) {
              if(!inputList.isEmpty()) {
                  if (featuredList != null) {
                      featuredList.clear();
                      featuredList.addAll(inputList);
                  }
                  adapter.setItems(inputList);
                  adapter.notifyDataSetChanged();
                  // The indicator is attached only after the adapter has items, so it sees the new
                  // item count.
                  pagerIndicator.attachToRecyclerView(unifiedViewPager);
                  unifiedViewPager.invalidate();
                  // Forces the last completely visible item view to full opacity; the null check
                  // covers a position that has no laid-out view yet.
                  if( unifiedViewPager.getLayoutManager().findViewByPosition(unifiedViewPager.getLayoutManager().findLastCompletelyVisibleItemPosition()) != null)
                  unifiedViewPager.getLayoutManager().findViewByPosition(unifiedViewPager.getLayoutManager().findLastCompletelyVisibleItemPosition()).setAlpha(1);
              }

          }
    }

    public void setOnViewPagerItemClickListener(FeaturedClickListener listener)
    {
        // A null listener is ignored, so the click listener already set stays in place.
        if(listener != null)
            adapter.setOnItemClickListener(listener);

    }

    public void setStickyImageResource(String filename) throws Exception {
        if(stickyImageView != null) {
            // Image loading errors are logged and not passed to the caller.
            try {
                ImageLoader.getInstance().loadImage(context, filename, stickyImageView);
            }catch(Exception e)
            {
                Utilities.Log(e);
            }
        }
    }

    public void setStickyTitle(String title)
    {
        // Does nothing if the inflated layout has no title view.
        if(stickyTitleView != null)
            stickyTitleView.setText(title);
    }


    public void setSwipeRefreshEnableDisableListener(SwipeRefreshEnableDisableListener listener) {
        this.swipeRefreshListener = listener;
    }
}
