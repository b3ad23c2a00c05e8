/*
 * Runs the home dashboard tab: a horizontal channel menu with sub menu popups, a unified feed list
 * that starts with a featured carousel row and a sort header, a wish carousel, a new-posts banner
 * and two floating buttons. onViewCreated builds the views through initViews and then attaches
 * LiveData observers. These observers listen to this fragment's DashboardViewModel2, the host
 * activity's dashboard view model, a ContentViewModel2, an AnalyticsViewModel and a WishViewModel.
 * Loads are started on these view models, and their results come back through the observers, which
 * rewrite feedItems and notify feedAdapter. feedItems is shared by every path: its leading slots
 * hold the featured placeholder and the sort header, and getFeedAnchorPosition gives the index
 * where posts begin. Local broadcasts from other screens patch single rows in place; this fragment
 * sends the same broadcasts after its own edits and uses pending flags so it does not apply its
 * own update twice.
 */
package anniversary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.IntListener;
import app.dashboard.adapters.ActionSheetAdapter;
import adapters.FeaturedPagerAdapter;
import adapters.FeedAdapter;
import adapters.MenuAdapter;
import app.dashboard.adapters.WishAdapter;
import app.analytics.AnalyticsViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import androidx.core.content.ContextCompat;
import app.content3.ContentViewModel2;
import app.contentlist.ContentDetailFragment;
import app.contentlist.RecognitionDetailFragment;
import core.R;
import app.res.SessionManager;
import app.util.DateFormatter;
import decorations.CarouselTransformer;
import decorations.SocialFeedDivider;
import app.sticky.StickyHeaders;
import dialogs.AlertDialogListener;
import io.reactivex.disposables.Disposable;
import drawables.DrawableHelper;
import errors.ErrorEvent;
import contentactions.ContentActionListener;
import feed.FeaturedItemListener;
import callbacks.ContentListProvider;
import app.listener.ItemClickListener;
import listeners.FeedActionListener;
import app.feed.FeedEvent;
import io.reactivex.functions.Action;
import item.ItemState;
import item.TourOverlayHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import dashboard.listeners.MenuItemClickListener;
import dashboard.listeners.SortListener;
import navigation.FeedNavigator;
import preferences.AppPreferences;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.schedulers.Schedulers;
import app.recycler.EndlessScrollListener;
import sortdialog.SortDialogFragment;
import app.summary.SummaryFragment;
import app.survey.SurveyDialog;
import app.survey.SurveyListener;
import com.cybenex.interactions.NewInteraction.fragments.SurveyFragment;
import app.theme.ThemeHelper;
import tracking.ScreenTracker;
import tracking.TrackingListener;
import transition.ElementPair;
import app.dashboard.ActivityViewModelFactory;
import app.dashboard.DashboardViewModel2;
import com.cybenex.content.wish.WishViewModel;
import app.factory.WishViewModelFactory;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.views.SubMenuPopup;
import com.cybenex.appactivitytrackor.models.TrackingType;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.BaseModel;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.HorizontalRecyclerView;
import com.cybenex.dashboard.layoutmanagers.LinearManager;
import com.cybenex.dashboard.newmodels.PollRequestUnifiedFeed;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.StickyHeader;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.appstylemodels.AppUILabelItem;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.Submission;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.CalendarHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment2<DashboardViewModel2> implements
        AlertDialogListener, ContentActionListener, ContentListProvider, FeedActionListener,
        IntListener, FeaturedItemListener, FeedEvent,
        SwipeRefreshLayout.OnRefreshListener, TrackingListener, SurveyListener, SortListener {
    /**
     * Index of the featured placeholder row, set by addFeaturedPlaceholder. It is static, so every
     * instance of this fragment reads and writes the same value.
     */
    public static int featuredPosition;
    /**
     * Index of the sort header row; insertSortHeader puts the header here, directly after the
     * featured placeholder at index 0.
     */
    public static int sortHeaderPosition = 1;
    public TextView newPostsText;
    public LinearLayout newItemsLayout;
    public ImageView newPostIcon;
    /**
     * Set by showOverlays when the tour cannot run yet; the menu, featured and feed observers call
     * showOverlays again while it is set.
     */
    public boolean overlayPending;
    public HorizontalRecyclerView wishPager;
    /**
     * Becomes true once showOverlays has started the tour, after which showOverlays does nothing
     * and onHiddenChanged no longer restarts the carousel.
     */
    public boolean overlayShown;
    public LinearLayout topWishLayout;
    public WishViewModel wishViewModel;
    public Content calendarEventContent;
    public Toolbar toolbar;
    public RecyclerView horizontalMenuRecycler;
    public LinearLayoutManager horizontalMenuLayoutManager;
    public MenuAdapter menuAdapter;
    public ArrayList<AppMenu> menuItems;
    public Handler autoScrollHandler;
    /**
     * Set when a menu reload arrives; refreshMenuAdapter then skips its redraw, and
     * onHiddenChanged clears the flag and redraws the menu when the tab is shown again.
     */
    public boolean menuRefreshPending;
    public int tabPosition;
    public AppMenu selectedMenu;
    /**
     * Index into menuItems of the entry whose popup is open; refreshMenuAdapter reads it to
     * refresh the popup list in place.
     */
    public int selectedMenuPosition;
    public AppStyle appStyle;
    public ArrayList<AppMenu> subMenuItems;
    public SubMenuPopup subMenuPopup;
    public ActionSheetAdapter subMenuAdapter;
    public Drawable popupPointer;
    public CollapsingToolbarLayout collapsingToolbar;
    public SwipeRefreshLayout swipeRefresh;
    public AppBarLayout appBar;
    public RecyclerView feedRecycler;
    public FeedAdapter feedAdapter;
    public RelativeLayout actionMenuLayout;
    public LinearLayout actionButtonsLayout;
    public RelativeLayout targetLayout;
    public FloatingActionButton addButton;
    public FloatingActionButton scrollTopButton;
    public LinearLayoutManager feedLayoutManager;
    public ArrayList<UnifiedFeed> feedItems;
    public ContentViewModel2 feedViewModel;
    /**
     * The share flow uses this field together with pendingPosition and awaitingContentAction.
     * onItemClick sets them before it asks feedViewModel for a share link, and observeShare reads
     * them when the link arrives.
     */
    public Content pendingContent;
    public int pendingPosition;
    /**
     * true means the share started from a feed row (item type 23) and the link is written into
     * that row's model; false means a plain text share of pendingContent (item type 17).
     */
    public boolean awaitingContentAction;
    public ShimmerFrameLayout featuredShimmer;
    public Sort selectedSort;
    public boolean actionMenuOpen;
    public EndlessScrollListener endlessScrollListener;
    public LocalBroadcastManager localBroadcastManager;
    public AnalyticsViewModel feedTracker;
    public ArrayList<Sort> sortOptions;
    /**
     * Set by broadcastSocialFeedUpdate just before it sends, so socialFeedReceiver skips the
     * in-place update for the broadcast this fragment sent itself; the receiver clears it again.
     */
    public boolean socialFeedUpdatePending;
    /**
     * Set by broadcastContentUpdate just before it sends, so contentReceiver skips action 9 for
     * this fragment's own broadcast and then clears it.
     */
    public boolean contentUpdatePending;
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("extra_user_edit_action", -1);
        }
    };
    /**
     * featuredAdded and sortHeaderAdded decide the value of getFeedAnchorPosition: both true gives
     * 2, otherwise 1.
     */
    public boolean featuredAdded = false;
    public boolean sortHeaderAdded = false;
    /**
     * Zero-based page index sent as "offset" by buildFeedParams. onRefresh, retry and sort changes
     * reset it to 0, and onLoadMore raises it by one per page.
     */
    public int feedOffset = 0;
    /**
     * Read by updateSortHeader to choose whether the sort icon and label are shown on the header.
     */
    public boolean sortHeaderVisible = true;
    /**
     * Guards onHeaderClick against opening a second sort dialog; the dialog callbacks onReset,
     * onSortCancelled, onSortSelected and onSortChanged clear it.
     */
    public boolean sortDialogOpen = false;
    public boolean sortRequested = false;
    /**
     * Exclusive end of the last range passed to analytics; trackVisibleItems sets it to the last
     * visible index plus one.
     */
    public int visibleEndPosition = 0;
    /**
     * First feed index not yet sent to analytics. trackVisibleItems moves it forward; onRefresh
     * and onHiddenChanged reset it to 0, and onViewCreated starts it at the anchor.
     */
    public int trackedPosition = 0;
    /**
     * Applies social post changes broadcast under "social_feed_object_update_action". run edits
     * feedItems and records the index in position[0], then onComplete tells feedAdapter which rows
     * changed.
     */
    public BroadcastReceiver socialFeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final int action = intent.getIntExtra("extra_social_feed_action", -1);
            final int socialFeedId = intent.getIntExtra("extra_social_feed_id", -1);
            // A one-element array lets the action record the touched index for onComplete. It
            // stays 0 when nothing matched.
            final int[] position = {0};
            // Both subscribeOn and observeOn use the trampoline scheduler, so run and then
            // onComplete execute on the thread delivering the broadcast (the main thread for
            // LocalBroadcastManager), before onReceive returns.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    // While offline the whole broadcast is dropped: neither the list nor the
                    // adapter is touched, and onComplete repeats the same check.
                    if (ActionHelper.isConnected(getActivity())) {
                        // Actions 1, 6, 555, 11 and 12 replace an existing post in place (else
                        // branch); the remaining actions are handled here by their own code.
                        if (action != 1 && action != 6 && action != 555 && action != 11 && action != 12) {
                            // Action 5 removes the post with the broadcast id. The pending flag is
                            // cleared first, because this path never reaches the reset in the
                            // in-place branch.
                            if (action == 5) {
                                socialFeedUpdatePending = false;
                                for (int i = 0; i < feedItems.size(); i++) {
                                    if (feedItems.get(i) != null && feedItems.get(i).getSocialFeed() != null &&
                                            socialFeedId == feedItems.get(i).getSocialFeed().getPostId()) {
                                        position[0] = i;
                                        // remove(Object) drops the first element equal to the
                                        // match; returning ends run, and onComplete then notifies
                                        // the removal at the recorded index.
                                        feedItems.remove(feedItems.get(i));
                                        return;
                                    }
                                }
                                return;
                            }
                            // Action 13 inserts a newly posted item, except while the selected
                            // sort has id 1, where no insertion happens and the list is left as it
                            // is.
                            if (action == 13 && (selectedSort == null || selectedSort != null && selectedSort.getId() != 1)) {
                                SocialFeedDataModel item = intent.getParcelableExtra("extra_social_feed");
                                UnifiedFeed feed = new UnifiedFeed();
                                if (feedItems != null && item != null) {
                                    // The new post becomes the poll baseline, and
                                    // startPollCheck(true) restarts polling even when later pages
                                    // are loaded (feedOffset > 0).
                                    viewModel.setNotificationId(item.getNotificationId());
                                    viewModel.setLastPostId(item.getPostId());
                                    startPollCheck(true);
                                    feed.setType(8);
                                    feed.setSocialFeed(getActivity(), item);
                                    feed.getSocialFeed().refresh();
                                    // The post goes in at the anchor, below the featured row and
                                    // sort header; with both present that is index 2, so the
                                    // carousel stays at the top.
                                    if (getFeedAnchorPosition() > 0) {
                                        position[0] = getFeedAnchorPosition();
                                        feedItems.add(position[0], feed);
                                    } else {
                                        feedItems.add(0, feed);
                                        position[0] = 0;
                                    }
                                }
                            }
                        } else if (feedItems != null && !feedItems.isEmpty()) {
                            SocialFeedDataModel item = intent.getParcelableExtra("extra_social_feed");
                            // When this fragment sent the broadcast itself the row already holds
                            // the new data, so the scan is skipped; the flag is then cleared so
                            // the next broadcast from another screen is applied.
                            if (!socialFeedUpdatePending) {
                                for (int i = 0; i < feedItems.size(); i++) {
                                    if (feedItems.get(i) != null && feedItems.get(i).getSocialFeed() != null
                                            && item != null && socialFeedId == feedItems.get(i).getSocialFeed().getPostId()) {
                                        position[0] = i;
                                        feedItems.get(i).setSocialFeed(getActivity(), item);
                                        // The spanned text is rebuilt from the new model so the
                                        // row shows the updated body when it is bound again.
                                        feedItems.get(i).getSocialFeed().buildRawSpannedText(getActivity(), true);
                                        break;
                                    }
                                }
                            }
                            socialFeedUpdatePending = false;
                        }
                    }
                }
            }).subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline()).subscribe(new CompletableObserver() {
                @Override
                public void onComplete() {
                    try {
                        if (ActionHelper.isConnected(getActivity())) {
                            if (action != 1 && action != 6 && action != 555 && action != 11 && action != 12) {
                                if (action == 5) {
                                    // Uses the index recorded in run. The removal was already made
                                    // in feedItems, so the adapter only needs the notification.
                                    if (position[0] > 0)
                                        feedAdapter.notifyItemRemoved(position[0]);
                                } else if (action == 13) {
                                    if (selectedSort == null || selectedSort != null && selectedSort.getId() != 1) {
                                        // An insertion shifts every later index, so the whole list
                                        // is rebound and then scrolled to the inserted row.
                                        feedAdapter.notifyDataSetChanged();
                                        feedRecycler.scrollToPosition(position[0]);
                                    }
                                } else if (action == 273) {
                                    // Action 273 triggers a full onRefresh one second later, on
                                    // the main thread.
                                    Completable.timer(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            onRefresh();
                                        }
                                    });
                                }
                            } else if (position[0] > 0) {
                                if (action == 1) {
                                    // Action 1 passes the row as a payload so the adapter can
                                    // rebind only part of the row; the other in-place actions
                                    // rebind the row fully.
                                    feedAdapter.notifyItemChanged(position[0], feedItems.get(position[0]));
                                } else {
                                    feedAdapter.notifyItemChanged(position[0]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    };
    /**
     * Applies content changes broadcast under "content_object_update_action". Action 9 copies like
     * and view state, 14 marks viewed, 15 sets the comment count from extras, 16 copies RSVP data,
     * and 10 inserts a new content item at the anchor.
     */
    public BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Holds the index of the touched row between run and onComplete; it stays 0 when
            // nothing matched.
            final int[] position = new int[1];
            final int action = intent.getIntExtra("extra_content_action", -1);
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int commentCount = intent.getIntExtra("extra_content_comment_count", -1);
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        if (action == 9) {
                            if (feedItems != null && !feedItems.isEmpty()) {
                                Content item = intent.getParcelableExtra("extra_content_item");
                                // Action 9 is also sent by this fragment through
                                // broadcastContentUpdate, which sets contentUpdatePending; in that
                                // case the row is already current, so only the flag is cleared.
                                if (!contentUpdatePending && item != null) {
                                    for (int i = 0; i < feedItems.size(); i++) {
                                        if (feedItems.get(i) != null && feedItems.get(i).getContent() != null &&
                                                item.getId() == feedItems.get(i).getContent().getId()) {
                                            position[0] = i;
                                            feedItems.get(i).getContent().setLiked(item.isLiked());
                                            feedItems.get(i).getContent().setLikeCount(item.getLikeCount());
                                            feedItems.get(i).getContent().setViewed(item.isViewed());
                                            feedItems.get(i).getContent().setLikedUsers(item.getLikedUsers());
                                            // refresh() is called after the four setters so the
                                            // model recomputes from the new values before the row
                                            // is rebound.
                                            feedItems.get(i).getContent().refresh();
                                            break;
                                        }
                                    }
                                }
                                contentUpdatePending = false;
                            }
                        } else if (action == 14) {
                            if (feedItems != null && !feedItems.isEmpty()) {
                                Content item = intent.getParcelableExtra("extra_content_item");
                                if (item != null) {
                                    for (int i = 0; i < feedItems.size(); i++) {
                                        if (feedItems.get(i) != null && feedItems.get(i).getContent() != null &&
                                                item.getId() == feedItems.get(i).getContent().getId()) {
                                            position[0] = i;
                                            feedItems.get(i).getContent().setViewed(true);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        } else if (action == 15) {
                            if (feedItems != null && !feedItems.isEmpty()) {
                                for (int i = 0; i < feedItems.size(); i++) {
                                    if (feedItems.get(i) != null && feedItems.get(i).getContent() != null &&
                                            contentId == feedItems.get(i).getContent().getId()) {
                                        // Action 15 takes its values from the id and count extras
                                        // instead of a parcelled item, so a missing count arrives
                                        // as -1.
                                        feedItems.get(i).getContent().setCommentCount(commentCount);
                                        position[0] = i;
                                        return;
                                    }
                                }
                                return;
                            }
                        } else if (action == 16) {
                            if (feedItems != null && !feedItems.isEmpty()) {
                                Content item = intent.getParcelableExtra("extra_content_item");
                                for (int i = 0; i < feedItems.size(); i++) {
                                    if (feedItems.get(i) != null && feedItems.get(i).getContent() != null &&
                                            item != null && item.getId() == feedItems.get(i).getContent().getId()) {
                                        position[0] = i;
                                        feedItems.get(i).getContent().setRsvpStatus(item.getRsvpStatus());
                                        feedItems.get(i).getContent().setRsvpCount(item.getRsvpCount());
                                        return;
                                    }
                                }
                                return;
                            }
                        } else if (action == 10 && feedItems != null
                                && (selectedSort == null || selectedSort != null && selectedSort.getId() != 1)) {
                            Content item = intent.getParcelableExtra("extra_content_item");
                            viewModel.setNotificationId(item.getNotificationId());
                            viewModel.setLastPostId(item.getId());
                            // As in socialFeedReceiver, the inserted item becomes the poll
                            // baseline and polling restarts regardless of the page offset.
                            startPollCheck(true);
                            UnifiedFeed feed = new UnifiedFeed();
                            feed.setContent(item);
                            feed.setType(0);
                            if (getFeedAnchorPosition() > 0) {
                                feedItems.add(getFeedAnchorPosition(), feed);
                                position[0] = getFeedAnchorPosition();
                            } else {
                                position[0] = 0;
                                feedItems.add(0, feed);
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline()).subscribe(new CompletableObserver() {
                @Override
                public void onComplete() {
                    try {
                        // Actions 9, 14, 15 and 16 rebind one row with a payload; action 10
                        // rebinds the whole list because its insertion shifted indexes.
                        if (action == 9) {
                            if (position[0] > 0)
                                feedAdapter.notifyItemChanged(position[0], feedItems.get(position[0]));
                        } else if (action != 14 && action != 15 && action != 16) {
                            if (action == 10 && (selectedSort == null || selectedSort != null && selectedSort.getId() != 1)
                                    && position[0] > 0) {
                                feedAdapter.notifyDataSetChanged();
                            }
                        } else if (position[0] > 0) {
                            feedAdapter.notifyItemChanged(position[0], feedItems.get(position[0]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    logError(e);
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    };
    /**
     * Every broadcast under "interaction_object_update_action" leads to a full list rebind. The
     * work runs on the io scheduler, and the rebind is delivered back on the main thread.
     */
    public BroadcastReceiver interactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        intent.getIntExtra("extra_interaction_action", -1);
                        intent.getIntExtra("extra_interaction_id", -1);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onComplete() {
                    feedAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    };
    /**
     * Applies comment changes from "action_comment_update": the first social post (type 8) or
     * content item (type 0) whose id equals the extra id receives the new count and comment list.
     * onComplete rebinds the recorded row.
     */
    public BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final int[] position = new int[1];
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    int commentCount = intent.getIntExtra("extra_comment_count", -1);
                    int contentId = intent.getIntExtra("extra_content_id", -1);
                    ArrayList comments = intent.getParcelableArrayListExtra("extra_comment_list");
                    // Both the comment list and a real id (not the -1 default) are required;
                    // otherwise run changes nothing.
                    if (comments != null && contentId != -1) {
                        for (int i = 0; i < feedItems.size(); i++) {
                            if (feedItems.get(i).getType() == 8 &&
                                    feedItems.get(i).getSocialFeed() != null &&
                                    feedItems.get(i).getSocialFeed().getPostId() == contentId) {
                                feedItems.get(i).getSocialFeed().setCommentCount(commentCount);
                                feedItems.get(i).getSocialFeed().setComments(comments);
                                feedItems.get(i).getSocialFeed().refresh();
                                position[0] = i;
                                return;
                            }
                            if (feedItems.get(i).getType() == 0 &&
                                    feedItems.get(i).getContent() != null &&
                                    feedItems.get(i).getContent().getId() == contentId) {
                                feedItems.get(i).getContent().setCommentCount(commentCount);
                                feedItems.get(i).getContent().setComments(comments);
                                feedItems.get(i).getContent().refresh();
                                position[0] = i;
                                return;
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline()).subscribe(new CompletableObserver() {
                @Override
                public void onComplete() {
                    feedAdapter.notifyItemChanged(position[0]);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    };
    /**
     * Handles taps on the horizontal channel menu. Taps are ignored while the tour overlay is
     * active, and a tap made while a sub menu popup is showing only closes that popup.
     */
    public MenuItemClickListener menuClickListener = new MenuItemClickListener() {
        @Override
        public void onMenuItemClick(View view, AppMenu menuItem, AppStyle style, int menuPosition) {
            if (!TourOverlayHelper.active) {
                horizontalMenuRecycler.scrollToPosition(menuPosition);
                if (subMenuPopup != null && subMenuPopup.isShowing()) {
                    subMenuPopup.dismiss();
                    return;
                }
                // An isFinishing check keeps dismiss from running on an activity that is closing.
                if (subMenuPopup != null && !getActivity().isFinishing()) {
                    subMenuPopup.dismiss();
                }
                // Type 15 entries with sub type 4 or 5 load a channel through updateChannelState,
                // and the tapped item is scrolled fully into view when it is only partly visible.
                if (menuItem.getType() == 15 && (menuItem.getSubType() == 4 || menuItem.getSubType() == 5)) {
                    selectedMenuPosition = menuPosition;
                    if (horizontalMenuLayoutManager != null) {
                        if (menuPosition > horizontalMenuLayoutManager.findLastCompletelyVisibleItemPosition()) {
                            horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                        } else if (menuPosition < horizontalMenuLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                            horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                        }
                    }
                    viewModel.updateChannelState(menuItem, menuPosition, view, DashboardViewModel2.LoadState.LOADING.getCode(), null, null);
                } else if (menuItem.hasSubMenus()) {
                    if (menuItem.getSubMenus() != null && !menuItem.getSubMenus().isEmpty()) {
                        selectedMenu = menuItem;
                        selectedMenuPosition = menuPosition;
                        if (horizontalMenuLayoutManager != null) {
                            if (menuPosition > horizontalMenuLayoutManager.findLastCompletelyVisibleItemPosition()) {
                                horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                                scheduleSubMenu(view, menuItem, style, menuPosition);
                            } else if (menuPosition < horizontalMenuLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                                horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                                scheduleSubMenu(view, menuItem, style, menuPosition);
                            } else {
                                openSubMenuFor(view, menuItem, style, menuPosition);
                            }
                        } else {
                            openSubMenuFor(view, menuItem, style, menuPosition);
                        }
                    } else if (menuItem.getType() == 15 && (menuItem.getSubType() == 4 || menuItem.getSubType() == 5)
                            && menuItem.isRecognize()) {
                        selectedMenuPosition = menuPosition;
                        ArrayList<AppMenu> subMenus = new ArrayList<>();
                        AppMenu recognizeItem = new AppMenu();
                        recognizeItem.setRecognize(menuItem.isRecognize());
                        recognizeItem.setType(menuItem.getType());
                        recognizeItem.setSubType(menuItem.getSubType());
                        subMenus.add(recognizeItem);
                        menuItem.setSubMenus(subMenus);
                        if (menuPosition > horizontalMenuLayoutManager.findLastCompletelyVisibleItemPosition()) {
                            horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                            scheduleSubMenu(view, menuItem, style, menuPosition);
                        } else if (menuPosition < horizontalMenuLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                            horizontalMenuRecycler.smoothScrollToPosition(menuPosition);
                            scheduleSubMenu(view, menuItem, style, menuPosition);
                        } else {
                            openSubMenuFor(view, menuItem, style, menuPosition);
                        }
                    } else {
                        // An entry that claims sub menus but has none produces a toast instead of
                        // an empty popup.
                        Toast.makeText(getActivity(), getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Entries without sub menus run their action directly; fromFeed is false
                        // because the tap came from the menu bar.
                        handleMenuActionInternal(menuItem, false);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        }
    };
    /**
     * The single runnable shared by startAutoScroll and stopAutoScroll; its paused flag ends the
     * carousel loop.
     */
    public AutoScrollTask autoScrollTask = new AutoScrollTask();

    /**
     * Stores the tab index under "tab_position"; onCreate reads it back into tabPosition.
     */
    public static HomeFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("tab_position", position);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observes the activity's menu reload signal. On true the badge counts are applied to the
     * current menuItems, but the redraw waits for onHiddenChanged through menuRefreshPending.
     */
    public final void observeMenuReload() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getMenuReloadLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean reload) {
                    if (reload != null && reload && menuItems != null) {
                        menuRefreshPending = true;
                        viewModel.applyBadgeCounts(menuItems);
                    }
                }
            });
        }
    }

    /**
     * The map links a menu id to a JSON array of its sub menus. The entry for the selected menu is
     * parsed and shown in a popup anchored at the view model's anchor view, but only while this
     * fragment is visible.
     */
    public final void observeMenus() {
        if (getActivity() instanceof DashboardActivity && viewModel.getChannelMenuMapLive() != null) {
            viewModel.getChannelMenuMapLive().observe(this, new Observer<HashMap<Integer, String>>() {
                @Override
                public void onChanged(HashMap<Integer, String> menuMap) {
                    if (menuMap != null) {
                        String jsonData = menuMap.get(viewModel.getSelectedMenu().getId());
                        try {
                            // A missing map entry gives null JSON, which Gson turns into a null
                            // array; the list conversion then throws, and the exception is logged.
                            AppMenu[] subMenu = new Gson().fromJson(jsonData, AppMenu[].class);
                            if (!isHidden()) {
                                populateSubMenu(new ArrayList<>(Arrays.asList(subMenu)), appStyle, viewModel.getAnchorView());
                            }
                        } catch (JsonSyntaxException ex) {
                            logError(ex);
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Class<DashboardViewModel2> getViewModelClass() {
        return DashboardViewModel2.class;
    }

    /**
     * Rebuilds the menu bar from a fresh menu list and caches it as JSON under "app_dynamic_menu".
     * A local entry with id 0 always leads the bar. For example, a list [A, B] becomes [id 0, A,
     * B], and [id 0, A] first loses its leading entry and then becomes [id 0, A].
     */
    public final void observeDynamicMenu() {
        viewModel.getMenusLive().observe(this, new Observer<ArrayList<AppMenu>>() {
            @Override
            public void onChanged(ArrayList<AppMenu> appMenus) {
                if (appMenus != null) {
                    try {
                        // Drops an id 0 entry at the head of the incoming list, so the cached JSON
                        // and the rebuilt bar never carry two of them.
                        if (!appMenus.isEmpty() && appMenus.get(0) != null && appMenus.get(0).getId() == 0)
                            appMenus.remove(0);

                        AppPreferences.removeKey(getActivity(), "app_dynamic_menu");
                        String json = new Gson().toJson(appMenus);
                        AppPreferences.saveString(getActivity(), "app_dynamic_menu", json);
                        menuItems.clear();
                        // An empty list leaves menuItems empty, without the id 0 entry;
                        // refreshMenuAdapter then only redraws the existing adapter.
                        if (!appMenus.isEmpty()) {
                            AppMenu defaultMenu = new AppMenu();
                            defaultMenu.setId(0);
                            menuItems.add(defaultMenu);
                            menuItems.addAll(appMenus);
                        }
                        refreshMenuAdapter();
                        // Menu views now exist, so a tour that was waiting for them can be tried
                        // again.
                        if (overlayPending)
                            showOverlays();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        });
    }

    @Override
    public void onFeedAction(String action, AppMenu data) {
        closeActionMenu();
        if (data != null) {
            if (data.getType() == 9) {
                Intent intent = new Intent(getActivity(), HEPostStory.class);
                intent.putExtra(Intent.EXTRA_TITLE, data.getTitle());
                startActivity(intent);
            } else if (data.getType() == 12) {
                try {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), HEPostRecognition.class);
                        intent.putExtra(Intent.EXTRA_TITLE, data.getTitle());
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            } else if (data.getType() == 15) {
                PostFeedActivityNew.startWithTitle(this, data.getTitle(), 9);
            } else {
                try {
                    handleMenuActionInternal(data, true);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Builds DashboardViewModel2 with both the application and the hosting activity.
        return new ActivityViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Passes base view model errors to the inherited handleError, as observeFeaturedErrors and
     * observeSubmitErrors do for their own sources.
     */
    public final void observeErrorsVm() {
        viewModel.getBaseErrorLive().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Receives the share link that onItemClick asked feedViewModel for. For a row share the link
     * is written into the row's model by item type (8 social, 0 content, 9 interaction) before
     * handing it to SessionManager; otherwise the title and link are shared as text and tracked as
     * "content-share".
     */
    public final void observeShare() {
        feedViewModel.getExternalShare().observe(this, new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    if (awaitingContentAction) {
                        if (feedItems.get(pendingPosition).getType() == 8) {
                            feedItems.get(pendingPosition).getSocialFeed().setUrl(externalShare.getUrl());
                            SessionManager.shareItem(getActivity(), feedItems.get(pendingPosition).getSocialFeed());
                        } else if (feedItems.get(pendingPosition).getType() == 0) {
                            feedItems.get(pendingPosition).getContent().setRewardText(externalShare.getUrl());
                            SessionManager.shareItem(getActivity(), feedItems.get(pendingPosition).getContent());
                        } else if (feedItems.get(pendingPosition).getType() == 9) {
                            feedItems.get(pendingPosition).getInteraction().setUrl(externalShare.getUrl());
                            SessionManager.shareItem(getActivity(), feedItems.get(pendingPosition).getInteraction());
                        }
                    } else {
                        SessionManager.shareText(getActivity(), pendingContent.getTitle() + " " + externalShare.getUrl());
                        feedTracker.trackShare(String.valueOf(pendingContent.getId()), "content-share");
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeFeaturedErrors() {
        feedViewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public final void observeSubmitErrors() {
        viewModel.getFeaturedErrorLive().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    @Override
    public void onLike(int position, int requestCode, boolean isLiked, boolean isPinned) {
        if (requestCode == 1) {
            try {
                feedItems.get(position).getSocialFeed().setLiked(isLiked);
                feedItems.get(position).getSocialFeed().setLocked(true);
                feedItems.get(position).getSocialFeed().setPinned(isPinned);
                feedAdapter.notifyItemChanged(position, feedItems.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds featured items to the adapter. A non-empty list rebinds the placeholder row and may
     * start a waiting tour. An empty list clears the adapter's featured items only while the row
     * at featuredPosition is still the type 12 placeholder.
     */
    public final void observeFeatured() {
        if (viewModel != null) {
            viewModel.getFeaturedItemsLive().observe(this, new Observer<ArrayList<HEFeaturedItem>>() {
                @Override
                public void onChanged(ArrayList<HEFeaturedItem> featuredItems) {
                    if (featuredItems != null) {
                        if (!featuredItems.isEmpty()) {
                            feedAdapter.setFeaturedItems(featuredItems);
                            if (isFeaturedPlaced())
                                feedAdapter.notifyItemChanged(featuredPosition, feedItems.get(featuredPosition));
                            if (overlayPending)
                                showOverlays();
                        } else if (isFeaturedPlaced() && feedItems != null && !feedItems.isEmpty()) {
                            UnifiedFeed feed = feedItems.get(featuredPosition);
                            if (feed != null && feed.getType() == 12) {
                                feedAdapter.setFeaturedItems(new ArrayList<HEFeaturedItem>());
                                feedAdapter.notifyItemChanged(featuredPosition, feedItems.get(featuredPosition));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the featured shimmer during a load only when no pull-to-refresh spinner is running and
     * the featured row is not yet placed, so an existing carousel is not covered by it.
     */
    public final void observeLoadingState() {
        viewModel.getLoadingStatusLive().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            if (swipeRefresh != null && !swipeRefresh.isRefreshing() && !isFeaturedPlaced() && featuredShimmer != null) {
                                featuredShimmer.setVisibility(View.VISIBLE);
                                featuredShimmer.startShimmer();
                            }
                            break;
                        case LOADING_COMPLETED:
                            if (featuredShimmer != null) {
                                featuredShimmer.stopShimmer();
                                featuredShimmer.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean shouldShowToast() {
        return feedItems != null && feedItems.size() > getFeedAnchorPosition();
    }

    /**
     * Every value from the activity's overlay LiveData, whatever it is, tries to start the tour.
     */
    public final void observeRefreshRequests() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getOverlayLiveData() != null) {
            ((DashboardActivity) getActivity()).getOverlayLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean action) {
                    showOverlays();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 555 && intent != null) {
                try {
                    if (getActivity() != null) {
                        SocialFeedDataModel socialFeedDataModel = intent.getParcelableExtra("extra_param_result_key");
                        if (socialFeedDataModel != null) {
                            socialFeedDataModel.buildRawSpannedText(getActivity(), true);
                            // -1 means no position was returned, and the list is left unchanged.
                            int position = intent.getIntExtra("socialFeedPosition", -1);
                            if (position != -1) {
                                feedItems.get(position).setSocialFeed(getActivity(), socialFeedDataModel);
                                feedAdapter.notifyItemChanged(position);
                                feedRecycler.scrollToPosition(position);
                                appBar.setExpanded(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            } else if (requestCode == 9) {
                try {
                    // The new post is inserted at once so it shows during the full refresh that
                    // follows; a null intent here throws and is logged.
                    SocialFeedDataModel socialFeedDataModel = intent.getParcelableExtra("extra_param_result_key");
                    socialFeedDataModel.buildRawSpannedText(getActivity(), true);
                    insertSocialFeedAtTop(socialFeedDataModel);
                    onRefresh();
                } catch (Exception e) {
                    logError(e);
                }
            } else if (requestCode == 11 && intent != null) {
                try {
                    Content data = intent.getParcelableExtra("extra_param_result_key");
                    if (data != null) {
                        insertContentAtTop(data);
                        onRefresh();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            } else if (requestCode == 49374) {
                if (intent != null) {
                    // The scanned text is opened only when DeepLinkHelper accepts it as a deep
                    // link; empty or unknown text shows a "no data" toast.
                    String qrData = intent.getStringExtra("qrCodeData");
                    if (!TextUtils.isEmpty(qrData) && DeepLinkHelper.isValidDeepLink(qrData)) {
                        SessionManager.openDeepLink(getActivity(), qrData, "", false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Wraps the single wish item in a one-element list for Utilities.showTodayWish.
     */
    public final void observeTodayWish() {
        wishViewModel.getTodayWishLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content item) {
                ArrayList<Content> todayWishList = new ArrayList<>();
                todayWishList.add(item);
                Utilities.showTodayWish(todayWishList);
            }
        });
    }

    public final void observeWishErrors() {
        wishViewModel.getWishErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
            }
        });
    }

    /**
     * Shows the no-connection toast whenever the observed value is true.
     */
    public final void observeNoInternet() {
        if (getActivity() instanceof DashboardActivity && viewModel.getNoInternetLive() != null) {
            viewModel.getNoInternetLive().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean internetAvailable) {
                    if (internetAvailable) {
                        Toast.makeText(getActivity(), getString(R.string.no_internet) + "\n" + getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Observes the activity's poll results with the activity as owner, so the observer follows the
     * activity's lifecycle rather than this fragment's. New items light the badge on tab 0, clear
     * the poll request set by startPollCheck, and show the banner. When connected the social poll
     * decides; when not, the unified poll decides.
     */
    public final void observePollResponse() {
        if (getActivity() != null && getActivity() instanceof DashboardActivity) {
            final DashboardActivity activity = (DashboardActivity) getActivity();
            activity.getDashboardViewModel().getPollResponseLiveData().observe(activity, new Observer<PollResponse>() {
                @Override
                public void onChanged(PollResponse pollResponse) {
                    if (ActionHelper.isConnected(getActivity())) {
                        if (pollResponse.getSocialPoll() != null && pollResponse.getSocialPoll().hasNewItems()) {
                            activity.setTabBadgeVisible(0, true);
                            activity.getDashboardViewModel().setUnifiedFeedRequest(null);
                            showNewPostsBanner(pollResponse);
                        }
                    } else if (pollResponse.getUnifiedPoll() != null && pollResponse.getUnifiedPoll().hasNewItems()) {
                        activity.setTabBadgeVisible(0, true);
                        activity.getDashboardViewModel().setUnifiedFeedRequest(null);
                        showNewPostsBannerV2(pollResponse);
                    }
                }
            });
        }
    }

    /**
     * Circular loading switches to the status bar colour, and its completion restores the fragment
     * theme; observeFeedLoading does the same for survey loading.
     */
    public final void observeCircularLoading() {
        feedViewModel.getCircularLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case CIRCULAR_LOADING:
                            applyStatusBarColor();
                            break;
                        case CIRCULAR_LOADING_COMPLETED:
                            refreshTheme();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tab_position is written by newInstance; without arguments tabPosition stays 0.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The full-screen loader appears only when no pull-to-refresh spinner is running and no posts
     * are loaded yet, so later page loads do not cover the list.
     */
    public final void observeFeedLoading() {
        viewModel.getBaseLoadingLive().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            if (swipeRefresh != null && !swipeRefresh.isRefreshing() && !shouldShowToast())
                                showLoader();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                        case SURVEY_LOADING:
                            applyStatusBarColor();
                            break;
                        case SURVEY_LOADING_COMPLETED:
                            refreshTheme();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * The activity's content list drives the wish carousel through showFeaturedItems; an empty
     * list is ignored here, and the error observer below hides the carousel instead.
     */
    public final void observeFeaturedContent() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getContentListLiveData().observe(this, new Observer<List<Content>>() {
                @Override
                public void onChanged(List<Content> items) {
                    if (!items.isEmpty()) {
                        showFeaturedItems(items);
                    }
                }
            });
        }
    }

    public final void observeFeaturedEmpty() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getNotificationErrorLiveData().observe(this, new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable error) {
                    // An error from the activity's notification source hides the wish carousel by
                    // passing an empty list.
                    showFeaturedItems(new ArrayList<Content>());
                }
            });
        }
    }

    @Override
    public void onFeaturedItemClick(HEFeaturedItem item, int pos) {
        try {
            if (!TourOverlayHelper.active) {
                ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                if (item.getType() != 9 && item.getType() != 10 && item.getType() != 11) {
                    if (item.getType() == 7) {
                        navigationListener.navigateWithTransitions(RecognitionDetailFragment.newInstanceByIds(item.getId(), item.getType()), elementList);
                    } else {
                        navigationListener.navigateWithTransitions(ContentDetailFragment.newInstance(item.getId(), item.getType()), elementList);
                    }
                } else {
                    InteractionDetailsModel detailsModel = new InteractionDetailsModel();
                    detailsModel.setId(item.getId());
                    detailsModel.setTitle(item.getTitle());
                    detailsModel.setType(item.getType());
                    Submission submission = new Submission();
                    submission.setCanManagerSubmitForReportees(item.isSubmission());
                    detailsModel.setSubmissions(submission);
                    if (item.getImage() != null) {
                        MediaData data = new MediaData();
                        data.setUrl(item.getImage().getUrl());
                        data.setMediaType(item.getImage().getType());
                        detailsModel.setImage(data);
                    }
                    detailsModel.refresh();
                    SessionManager.openInteraction(getActivity(), detailsModel);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            if (toolbar != null) {
                if (toolbar.getMenu() != null)
                    toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_feed_search);
                if (toolbar.getMenu() != null)
                    tintMenuIcons(toolbar.getMenu());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void observeFeedError() {
        // Handles failed feed loads. A 401 wrapped in ErrorEvent leads to handleUnauthorized. With
        // no posts loaded, the add button is shown if its mode allows it, the scroll-to-top button
        // is hidden, pull-to-refresh is turned off, and a footer error is added unless a footer
        // already exists.
        viewModel.getPrimaryErrorLive().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (throwable instanceof ErrorEvent
                            && throwable.getCause() instanceof HttpException && ((HttpException) throwable.getCause()).code() == 401) {
                        handleUnauthorized();
                    }

                    if (!shouldShowToast()) {
                        try {
                            animateAddButtonVisibility(addButton, false);
                            animateScrollTopVisibility(scrollTopButton, true);
                            updateSortHeader(feedItems);
                            if (swipeRefresh != null) {
                                swipeRefresh.setEnabled(false);
                                swipeRefresh.setActivated(false);
                            }
                            if (feedAdapter != null && !feedAdapter.hasFooter())
                                feedAdapter.showFooterError(throwable);
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                    // Either the pull-to-refresh spinner or the load-more footer is stopped, so
                    // the next scroll or pull can request again.
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    } else if (feedAdapter != null && feedAdapter.canLoadMore()) {
                        feedAdapter.stopLoadingMore();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public void onQrScanClick() {
        FeedNavigator.startQrScan(this);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        try {
            if (requestCode == 2) {
                AppPreferences.saveBoolean(getActivity(), "isPermissionAskedSecondTime", true);
            } else if (requestCode == 1) {
                Utilities.showDownloadToast(getActivity());
            } else if (requestCode == 4) {
                AppPreferences.openSettings = true;
                SessionManager.openAppSettings(getActivity());
            } else if (requestCode == 3) {
                CalendarHelper.addToCalendar(getContext(), calendarEventContent);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Merges each loaded page into feedItems. A null or empty page changes nothing in the list.
     */
    public final void observeFeedItems() throws Exception {
        if (viewModel != null) {
            viewModel.getFeedItemsLive().observe(this, new Observer<ArrayList<UnifiedFeed>>() {
                @Override
                public void onChanged(ArrayList<UnifiedFeed> unifiedFeeds) {
                    try {
                        if (unifiedFeeds != null && !unifiedFeeds.isEmpty()) {
                            if (swipeRefresh != null) {
                                swipeRefresh.setEnabled(true);
                                swipeRefresh.setActivated(true);
                            }
                            // Any load-more or error footer is removed before the new rows are
                            // appended, and it is added back only if another page exists.
                            if (feedAdapter.hasFooter())
                                feedAdapter.removeFooter();

                            updateSortHeader(feedItems);

                            // A first page (offset 0) or a pull refresh replaces the posts but
                            // keeps the leading rows. For example, with anchor 2 and 22 rows,
                            // indexes 2 to 21 are cleared, and then the new page is appended after
                            // index 1.
                            if (swipeRefresh.isRefreshing() || feedOffset == 0) {
                                feedItems.subList(getFeedAnchorPosition(), feedItems.size()).clear();
                            }
                            feedAdapter.stopLoadingMore();
                            feedItems.addAll(unifiedFeeds);
                            if (viewModel.hasNextPage())
                                feedAdapter.addFooter();

                            feedAdapter.notifyDataSetChanged();
                            animateAddButtonVisibility(addButton, false);
                            animateScrollTopVisibility(scrollTopButton, false);

                            // After a first page: polling starts from the fresh data, the list
                            // jumps to the top, and the stored update time is set to 0 so onResume
                            // skips its staleness check. One second later the visible rows are
                            // sent to analytics, after the layout has settled.
                            if (feedOffset == 0) {
                                startPollCheck(false);
                                feedLayoutManager.scrollToPosition(0);
                                animateScrollTopVisibility(scrollTopButton, true);
                                AppPreferences.saveLong(getContext(), "feedupdatetimeinmilliseconds", 0L);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Utilities.logDebug("LastVisibleItemPosition", String.valueOf(feedLayoutManager.findLastVisibleItemPosition()));
                                            trackVisibleItems(feedLayoutManager.findLastVisibleItemPosition());
                                        } catch (Exception e) {
                                            logError(e);
                                        }
                                    }
                                }, 1000L);
                            }

                            if (swipeRefresh != null)
                                swipeRefresh.setRefreshing(false);
                        }
                        // The feed views now exist, so a waiting tour can be tried again.
                        if (overlayPending)
                            showOverlays();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        feedOffset = 0;
        try {
            hideNewItemsBanner();
            trackedPosition = 0;
            viewModel.loadFeatured(buildSortParams());
            viewModel.loadFeed(buildFeedParams());
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            localBroadcastManager.unregisterReceiver(socialFeedReceiver);
            localBroadcastManager.unregisterReceiver(contentReceiver);
            localBroadcastManager.unregisterReceiver(interactionReceiver);
            localBroadcastManager.unregisterReceiver(commentReceiver);
            localBroadcastManager.unregisterReceiver(userEditReceiver);
            if (menuAdapter != null)
                menuAdapter = null;
            stopAutoScroll();
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroyView();
    }

    /**
     * Type 14 opens the interaction flow through FeedNavigator; every other menu type goes to
     * SessionManager, together with whether the tap came from the feed's action menu.
     */
    public final void handleMenuActionInternal(AppMenu menu, boolean fromFeed) throws Exception {
        if (menu.getType() != 14) {
            SessionManager.handleMenuAction(getActivity(), navigationListener, menu, fromFeed);
        } else {
            FeedNavigator.openInteraction(this);
        }
    }

    /**
     * Replaces the content of one row and rebinds it with a payload; an out-of-range position is
     * caught and logged.
     */
    public void replaceFeedContent(int position, Content item) throws Exception {
        try {
            feedItems.get(position).setContent(item);
            feedAdapter.notifyItemChanged(position, feedItems.get(position));
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onReset() {
        sortDialogOpen = false;
    }

    /**
     * Inserts new content at the anchor, so the featured and sort rows stay above it, then scrolls
     * to the top and expands the app bar so the new row is visible.
     */
    public final void insertContentAtTop(Content content) {
        try {
            UnifiedFeed feed = new UnifiedFeed();
            if (feedItems != null && content != null) {
                feed.setType(0);
                feed.setContent(content);
                feedItems.add(getFeedAnchorPosition(), feed);
                feedAdapter.notifyItemInserted(getFeedAnchorPosition());
            }
            feedRecycler.scrollToPosition(0);
            appBar.setExpanded(true);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onSortSelected(Sort sort, int position) {
        if (!TourOverlayHelper.active) {
            sortDialogOpen = false;
            sortRequested = false;
            if (sort != null) {
                try {
                    if (sort.getId() != selectedSort.getId() && !swipeRefresh.isRefreshing()) {
                        selectedSort = sort;
                        // Exactly one option keeps a selected flag, copied from the chosen sort;
                        // all other options are cleared, so insertSortHeader later finds the same
                        // choice.
                        for (Sort item : sortOptions) {
                            if (item.getId() == selectedSort.getId())
                                item.setSelected(selectedSort.isSelected());
                            else
                                item.setSelected(false);
                        }
                        feedOffset = 0;
                        if (feedAdapter.hasFooter()) {
                            feedAdapter.removeFooter();
                        }
                        // Posts from the old sort are dropped at once, leaving only the leading
                        // rows until the first page of the new sort arrives.
                        feedItems.subList(getFeedAnchorPosition(), feedItems.size()).clear();
                        viewModel.loadFeed(buildFeedParams());
                        feedAdapter.notifyDataSetChanged();
                        // Clearing the recycled view pool keeps holders bound under the old sort
                        // from being reused for the new page.
                        if (feedRecycler != null && feedRecycler.getRecycledViewPool() != null)
                            feedRecycler.getRecycledViewPool().clear();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Inserts a new social post at the anchor, so the carousel and sort header stay on top, then
     * scrolls to the top and expands the app bar.
     */
    public final void insertSocialFeedAtTop(SocialFeedDataModel socialFeedDataModel) {
        if (socialFeedDataModel != null) {
            try {
                UnifiedFeed feed = new UnifiedFeed();
                if (feedItems != null) {
                    feed.setType(8);
                    feed.setSocialFeed(getActivity(), socialFeedDataModel);
                    if (getFeedAnchorPosition() > 0) {
                        feedItems.add(getFeedAnchorPosition(), feed);
                        feedAdapter.notifyItemInserted(getFeedAnchorPosition());
                    } else {
                        feedItems.add(0, feed);
                        feedAdapter.notifyItemInserted(0);
                    }
                }
                feedRecycler.scrollToPosition(0);
                appBar.setExpanded(true);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * The delete broadcast (action 5) goes out before the removal because it reads the post at
     * this position. When the own receiver later runs, it finds no matching id left to remove.
     */
    public final void onSocialFeedDeleted(int position, BaseModel<SocialFeedDataModel> baseModel) throws Exception {
        if (baseModel.isSuccessful()) {
            broadcastSocialFeedUpdate(feedItems.get(position).getSocialFeed(), 5);
            feedItems.remove(position);
            feedAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onItemClick(int type, final Object data, int position) {
        try {
            if (type == 8) {
                SocialFeedDataModel socialFeedDataModel = (SocialFeedDataModel) data;
                // The cached text is set to the FEED tracking value before navigation, marking
                // where the detail screen was opened from.
                socialFeedDataModel.setCachedText(TrackingType.FEED.getValue());
                ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                navigationListener.navigateWithTransitions(SocialFeedDetailsFragment
                        .newInstanceWithPosition(getActivity(), socialFeedDataModel,
                                socialFeedDataModel.getPostId(), position, true), elementList);
            } else if (type == 0) {
                Content content = (Content) data;
                content.setCachedText(TrackingType.FEED.getValue());
                ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                if (content.getType() == 7) {
                    navigationListener.navigateWithTransitions(RecognitionDetailFragment.newInstanceWithContent(content), elementList);
                } else {
                    navigationListener.navigateWithTransitions(ContentDetailFragment.newInstance(content), elementList);
                }
            } else if (type == 17) {
                awaitingContentAction = false;
                pendingContent = (Content) data;
                feedViewModel.fetchExternalShare(pendingContent.getId());
            } else if (type == 23) {
                awaitingContentAction = true;
                pendingPosition = position;
                int id = 0;
                if (feedItems.get(position).getType() == 8) {
                    id = feedItems.get(position).getSocialFeed().getPostId();
                } else if (feedItems.get(position).getType() == 0) {
                    id = feedItems.get(position).getContent().getId();
                } else if (feedItems.get(position).getType() == 9) {
                    id = feedItems.get(position).getInteraction().getId();
                }
                feedViewModel.fetchExternalShare(id);
            } else if (type == 16) {
                try {
                    ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                    navigationListener.navigateWithTransitions(ProfileFragment.newInstanceForUser(getActivity(), (Integer) data, false), elementList);
                } catch (Exception e) {
                    logError(e);
                }
            } else if (type == 1) {
                try {
                    Content item = (Content) data;
                    replaceFeedContent(position, item);
                    broadcastContentUpdate(item, 9);
                } catch (Exception e) {
                    logError(e);
                }
            } else if (type == 26) {
                // Error events can arrive from another thread, so handleError runs on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data instanceof ErrorEvent) {
                            handleError((ErrorEvent) data);
                        }
                    }
                });
            } else if (type == 18) {
                retry();
            } else if (type == 3) {
                // Stores the event for the calendar step (onPermissionDenied request 3) and asks
                // for confirmation with a yes/cancel dialog.
                calendarEventContent = (Content) data;
                ActionHelper.showAlertDialog(getContext(), this, getContext().getResources().getString(R.string.alert),
                        getContext().getResources().getString(R.string.calendar_event_alert_message, calendarEventContent.getTitle()),
                        getContext().getResources().getString(R.string.yes), getContext().getResources().getString(R.string.cancel));
            } else if (type == 20) {
                InteractionDetailsModel detailsModel = (InteractionDetailsModel) data;
                ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                navigationListener.navigateWithTransitions(SurveyFragment.newInstance(detailsModel.getId(), detailsModel.getTitle()), elementList);
            } else if (type == 21) {
                // Results are shown according to the survey's flags: both consolidated and
                // individual results give a dialog to choose, only one of them opens that screen
                // directly, and neither does nothing.
                InteractionDetailsModel detailsModel = (InteractionDetailsModel) data;
                if (detailsModel != null && detailsModel.getShowResultToUser() != null &&
                        detailsModel.getShowResultToUser().isConsolidatedSubmissions() && detailsModel.getShowResultToUser().isIndividualSubmissions()) {
                    new SurveyDialog(getActivity(), this, detailsModel).show();
                } else if (detailsModel != null && detailsModel.getShowResultToUser() != null &&
                        detailsModel.getShowResultToUser().isConsolidatedSubmissions()) {
                    onSummary(detailsModel);
                } else if (detailsModel != null && detailsModel.getShowResultToUser() != null &&
                        detailsModel.getShowResultToUser().isIndividualSubmissions()) {
                    onSubmission(detailsModel);
                }
            } else if (type == 19) {
                SocialFeedDataModel socialFeedDataModel = (SocialFeedDataModel) data;
                // Edit uses request code 555, which onActivityResult handles by replacing the post
                // at the returned position.
                PostFeedActivityNew.startForEdit(this, 555, socialFeedDataModel, position,
                        socialFeedDataModel.getChannel() != null && socialFeedDataModel.getChannel() != null ? socialFeedDataModel.getChannel() : null, true);
            } else if (type == 9) {
                InteractionDetailsModel model = (InteractionDetailsModel) data;
                viewModel.openInteraction(model.getId());
            } else if (type == 22 && data instanceof SocialFeedDataModel) {
                try {
                    if (((SocialFeedDataModel) data).getEventUrl() != null) {
                        ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                        navigationListener.navigateWithTransitions(WebViewFragment.newInstance(((SocialFeedDataModel) data).getEventUrl()), elementList);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Utilities.logDebug("HomeFragment", "isHidden " + hidden);
        try {
            if (hidden) {
                if (subMenuPopup != null)
                    subMenuPopup.dismiss();
                if (isFeaturedPlaced())
                    stopAutoScroll();
            } else {
                if (isFeaturedPlaced()) {
                    if (feedAdapter != null) {
                        feedAdapter.refreshFeatured();
                    }
                    if (!overlayShown)
                        startAutoScroll();
                }
                if (menuRefreshPending) {
                    menuRefreshPending = false;
                    menuAdapter.notifyDataSetChanged();
                }
                trackedPosition = 0;
                if (getActivity() != null) {
                    if (toolbar != null && (toolbar.getMenu() == null || toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems())) {
                        try {
                            getActivity().invalidateOptionsMenu();
                            onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(e);
        }

        // This runs after the try block, so a pending view model check still runs when the UI
        // steps above fail.
        if (!hidden && viewModel.hasPendingCheck()) {
            viewModel.runPendingCheck();
        }
    }

    /**
     * Broadcasts action 6 for other screens, marks the post flagged locally, and confirms with a
     * toast; the caller rebinds the row.
     */
    public final void onSocialFeedFlagged(int position, BaseModel<SocialFeedDataModel> baseModel) throws Exception {
        if (baseModel.isSuccessful()) {
            broadcastSocialFeedUpdate(feedItems.get(position).getSocialFeed(), 6);
            feedItems.get(position).getSocialFeed().setFlagged(true);
            Toast.makeText(getActivity(), getString(R.string.post_flagged), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the like state from the server reply into the existing row model and clears pinned.
     * The liked users are replaced in place when a list exists, and a new list is created when the
     * row has none. The change is then broadcast as action 1.
     */
    public final void onSocialFeedEdited(int position, BaseModel<SocialFeedDataModel> baseModel) throws Exception {
        try {
            SocialFeedDataModel updated = baseModel.getData();
            feedItems.get(position).getSocialFeed().setLikeCount(updated.getLikeCount());
            feedItems.get(position).getSocialFeed().setLiked(updated.isLiked());
            feedItems.get(position).getSocialFeed().setLikeVisibility(updated.getLikeVisibility());
            feedItems.get(position).getSocialFeed().setPinned(false);
            feedItems.get(position).getSocialFeed().setLocked(true);
            if (updated.getLikedUsers() != null && !updated.getLikedUsers().isEmpty()) {
                if (feedItems.get(position).getSocialFeed().getLikedUsers() != null)
                    feedItems.get(position).getSocialFeed().getLikedUsers().clear();
                else
                    feedItems.get(position).getSocialFeed().setLikedUsers(new ArrayList<>());
                feedItems.get(position).getSocialFeed().getLikedUsers().addAll(updated.getLikedUsers());
            }
            broadcastSocialFeedUpdate(feedItems.get(position).getSocialFeed(), 1);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onAction(int position, int requestCode, BaseModel<SocialFeedDataModel> baseModel) {
        try {
            if (requestCode == 1) {
                onSocialFeedEdited(position, baseModel);
                feedAdapter.notifyItemChanged(position, feedItems.get(position));
            } else if (requestCode == 5) {
                onSocialFeedDeleted(position, baseModel);
            } else if (requestCode == 6) {
                onSocialFeedFlagged(position, baseModel);
                feedAdapter.notifyItemChanged(position, feedItems.get(position));
            } else if (requestCode == 14) {
                applyFeedTranslation(position, baseModel);
                feedAdapter.notifyItemChanged(position, feedItems.get(position));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The post collapses unless the reply is present, expanded and carries non-empty translated
     * text; otherwise that text is stored, rendered as spanned text, and the post is expanded.
     */
    public final void applyFeedTranslation(int position, BaseModel<SocialFeedDataModel> baseModel) {
        if (baseModel == null || baseModel.getData() == null || !baseModel.getData().isExpanded() ||
                TextUtils.isEmpty(baseModel.getData().getTranslatedText())) {
            feedItems.get(position).getSocialFeed().setExpanded(false);
            return;
        }
        feedItems.get(position).getSocialFeed().setTranslatedText(baseModel.getData().getTranslatedText());
        feedItems.get(position).getSocialFeed().buildTranslatedSpannedText(getActivity(), true);
        feedItems.get(position).getSocialFeed().setExpanded(true);
    }

    @Override
    public void retry() {
        if (shouldShowToast()) {
            if (feedAdapter == null || !feedAdapter.hasFooter())
                return;
        }

        try {
            if (feedAdapter != null && feedAdapter.hasFooter())
                feedAdapter.removeFooter();

            feedOffset = 0;
            // The featured row reloads only when it is not placed yet, while the feed always
            // restarts from page 0.
            if (!isFeaturedPlaced()) {
                viewModel.loadFeatured(buildSortParams());
            }
            viewModel.loadFeed(buildFeedParams());
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void broadcastSocialFeedUpdate(SocialFeedDataModel item, int action) {
        try {
            // The flag is set before sending, so this fragment's own receiver can skip the
            // in-place update it would otherwise apply again.
            socialFeedUpdatePending = true;
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", item);
            intent.putExtra("extra_social_feed_id", item.getPostId());
            intent.putExtra("extra_social_feed_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                if (item.getItemId() == R.id.action_search) {
                    ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
                    Bundle args = new Bundle();
                    args.putInt("extra_tab_id", SessionManager.FeedType.CONTENT.getValue());
                    navigationListener.navigateWithTransitions(TabbedSearchFragment.newInstance(args), elementList);
                }
            }
        });
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds or updates the sort header row when the feed is enabled. Options are read again after
     * reloading preferences, and the first option marked selected becomes selectedSort.
     */
    public final void insertSortHeader() {
        try {
            if (SessionManager.isFeedEnabled(getActivity())) {
                sortOptions = new ArrayList<>();
                selectedSort = null;
                AppPreferences.reload(getActivity());
                sortOptions = ActionHelper.getSorts(getActivity());
                if (sortOptions != null && !sortOptions.isEmpty()) {
                    for (Sort sort : sortOptions) {
                        if (sort.isSelected()) {
                            selectedSort = sort;
                            break;
                        }
                    }
                }
                if (selectedSort != null) {
                    UnifiedFeed unifiedFeed = new UnifiedFeed();
                    unifiedFeed.setType(11);
                    StickyHeader header = new StickyHeader();
                    if (!TextUtils.isEmpty(selectedSort.getLabel())) {
                        // The label is lower-cased and its first letter capitalised before going
                        // into the "post" string; for example "RECENT" becomes "Recent".
                        String label = selectedSort.getLabel().toLowerCase();
                        label = label.substring(0, 1).toUpperCase() + label.substring(1);
                        header.setTitle(getString(R.string.post, label));
                    }
                    // The header starts hidden; updateSortHeader shows it once posts arrive and
                    // more than one option exists.
                    header.setVisibility(View.GONE);
                    header.setIconRes(R.drawable.ic_sort_blue);
                    header.setIndex(0);
                    unifiedFeed.setStickyHeader(header);

                    // If slot 1 already holds a sort header (type 11) it is replaced and only that
                    // row is rebound; otherwise the header is inserted, which shifts later rows
                    // and needs a full rebind.
                    if (feedItems.size() > sortHeaderPosition && feedItems.get(sortHeaderPosition) != null && feedItems.get(sortHeaderPosition).getType() == 11) {
                        feedItems.set(sortHeaderPosition, unifiedFeed);
                        feedAdapter.notifyItemChanged(sortHeaderPosition);
                    } else {
                        feedItems.add(sortHeaderPosition, unifiedFeed);
                        feedAdapter.notifyDataSetChanged();
                    }
                    // From here getFeedAnchorPosition counts the header, giving 2 together with
                    // the featured row.
                    sortHeaderAdded = true;
                } else if (sortHeaderAdded) {
                    feedItems.get(sortHeaderPosition).getStickyHeader().setVisibility(View.GONE);
                    feedAdapter.notifyItemChanged(sortHeaderPosition, feedItems.get(sortHeaderPosition));
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Sends the content item and action under "content_object_update_action", setting the pending
     * flag first so the own receiver skips action 9.
     */
    public final void broadcastContentUpdate(Content item, int action) {
        try {
            contentUpdatePending = true;
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", item);
            intent.putExtra("extra_content_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onSortChanged(Sort sort, Sort previousSort) {
        if (sort != null && !TourOverlayHelper.active) {
            sortDialogOpen = false;
            sortRequested = false;
            try {
                if (sort.getId() != selectedSort.getId() && !swipeRefresh.isRefreshing()) {
                    selectedSort = sort;
                    for (Sort item : sortOptions) {
                        if (item.getId() == selectedSort.getId())
                            item.setSelected(selectedSort.isSelected());
                        else
                            item.setSelected(false);
                    }
                    feedOffset = 0;
                    if (feedAdapter.hasFooter()) {
                        feedAdapter.removeFooter();
                    }
                    feedItems.subList(getFeedAnchorPosition(), feedItems.size()).clear();
                    viewModel.loadFeed(buildFeedParams());
                    feedAdapter.notifyDataSetChanged();
                    hideNewItemsBanner();
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Appends the featured placeholder (type 12) and records its index; initViews calls this on an
     * empty list, so the index is 0.
     */
    public final void addFeaturedPlaceholder() {
        try {
            UnifiedFeed feed = new UnifiedFeed();
            feed.setType(12);
            feedItems.add(feed);
            featuredPosition = feedItems.size() - 1;
            featuredAdded = true;
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Creates a new MenuAdapter on each call. The recycled view pool is cleared first so holders
     * from the old adapter are not reused, and item animations are turned off so the bar redraws
     * without animating.
     */
    public final void refreshMenuAdapter() throws Exception {
        if (menuItems == null || menuItems.isEmpty()) {
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
            return;
        }
        horizontalMenuRecycler.getRecycledViewPool().clear();
        menuAdapter = new MenuAdapter(getActivity(), menuItems);
        horizontalMenuRecycler.setAdapter(menuAdapter);
        horizontalMenuRecycler.setItemAnimator(null);
        menuAdapter.setMenuClickListener(menuClickListener);
        if (appStyle != null) {
            menuAdapter.setStyle(appStyle);
        }
        // While menuRefreshPending is set the redraw is left to onHiddenChanged.
        if (!menuRefreshPending)
            menuAdapter.notifyDataSetChanged();
        // An open popup for the selected menu has its list refreshed in place, so it shows the new
        // sub menus without being reopened.
        if (subMenuAdapter != null && subMenuPopup.isShowing() && menuItems.get(selectedMenuPosition) != null &&
                menuItems.get(selectedMenuPosition).getSubMenus() != null &&
                !menuItems.get(selectedMenuPosition).getSubMenus().isEmpty()) {
            subMenuItems.clear();
            subMenuItems.addAll(menuItems.get(selectedMenuPosition).getSubMenus());
            subMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Utilities.logDebug("HomeFragment", "OnPause");
            if (subMenuPopup != null) {
                subMenuPopup.dismiss();
                subMenuPopup = null;
            }
            if (subMenuAdapter != null) {
                subMenuAdapter = null;
            }
            if (isFeaturedPlaced()) {
                stopAutoScroll();
            }
            if (actionMenuOpen) {
                closeActionMenu();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Starts polling for new posts only when forced or on the first page. The request carries the
     * notification id, last post id and sort id, plus the last sync time unless the sort has id 1;
     * results come back through observePollResponse.
     */
    public final void startPollCheck(boolean force) {
        try {
            if (force || feedOffset == 0) {
                PollRequestUnifiedFeed request = new PollRequestUnifiedFeed();
                request.setNotificationId(viewModel.getNotificationId());
                if (selectedSort == null || selectedSort != null && selectedSort.getId() != 1) {
                    request.setLastSyncTime(DateFormatter.format(viewModel.getLastSyncTime()));
                }
                request.setLastPostId(viewModel.getLastPostId());
                if (selectedSort != null) {
                    request.setSortId(selectedSort.getId());
                }
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    activity.getDashboardViewModel().setUnifiedFeedRequest(request);
                    activity.getDashboardViewModel().startPolling();
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Colours the toolbar area, menu bar, buttons, banner and refresh spinner from the current
     * theme; a failure is logged and leaves the rest unchanged.
     */
    public final void applyTheme() throws Exception {
        try {
            applyBackgroundColor(getToolbarBackgroundColor());
            if (toolbar != null) {
                toolbar.setBackgroundColor(getPrimaryColor());
            }
            if (toolbar != null) {
                ThemeHelper.setupInteractionToolbar(this, toolbar, getString(R.string.menu_title_content), tabPosition);
            }
            if (addButton != null) {
                ThemeHelper.tintFab(addButton);
            }
            if (scrollTopButton != null) {
                scrollTopButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.social_feed_date_color)));
                // The scroll-to-top button stays partly transparent, at 65 % opacity.
                scrollTopButton.setAlpha(0.65F);
            }
            if (newItemsLayout != null) {
                ThemeHelper.setBackgroundFillColor(newItemsLayout,
                        ThemeHelper.getButtonBackgroundColor(getActivity()),
                        ThemeHelper.getButtonForegroundColor(getActivity()),
                        Utilities.dpToPx(2, getResources()));
            }
            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(getPrimaryColor());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Builds the featured tour step, which points at the last fully visible card inside the
     * carousel. It returns null when the step was already seen, the row is off screen, or no card
     * view is found.
     */
    public final ItemState buildFeaturedOverlay() {
        ItemState state = null;
        try {
            if (feedAdapter != null && feedAdapter.hasFeatured() && !AppPreferences.getBoolean(getActivity(), "overlay_menu_featured")) {
                View view = feedLayoutManager.findViewByPosition(featuredPosition);
                if (view != null && feedRecycler.getChildViewHolder(view) instanceof FeedAdapter.FeaturedViewHolder) {
                    FeedAdapter.FeaturedViewHolder holder = (FeedAdapter.FeaturedViewHolder) feedRecycler.getChildViewHolder(view);
                    if (holder != null) {
                        state = new ItemState();
                        state.setTitle(getResources().getString(R.string.featured));
                        state.setSubtitle(getResources().getString(R.string.overlay_message_featured));
                        state.setKey("overlay_menu_featured");
                        state.setSelected(AppPreferences.getBoolean(getActivity(), "overlay_menu_featured"));
                        if (holder.featuredView.getUnifiedViewPager().getLayoutManager() != null) {
                            View itemView = holder.featuredView.getUnifiedViewPager().getLayoutManager()
                                    .findViewByPosition(holder.featuredView.getUnifiedViewPager().getLayoutManager().findLastCompletelyVisibleItemPosition());
                            if (itemView != null && holder.featuredView.getUnifiedViewPager().getChildViewHolder(itemView) instanceof FeaturedPagerAdapter.ItemViewHolder) {
                                state.setView(((FeaturedPagerAdapter.ItemViewHolder) holder.featuredView.getUnifiedViewPager().getChildViewHolder(itemView)).targetView);
                                return state;
                            }
                        }
                        return null;
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            logError(e);
        }
        return state;
    }

    /**
     * Fills the wish carousel; tapping a card sends a wish for that item's id. Auto scroll and
     * endless looping are on only with more than one item, and null or empty input hides the
     * block.
     */
    public final void showFeaturedItems(final List<Content> items) {
        if (items != null && items.size() > 0) {
            topWishLayout.setVisibility(View.VISIBLE);
            WishAdapter wishAdapter = new WishAdapter(getContext());
            wishAdapter.setWishes(items);
            wishAdapter.setWishListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    try {
                        Content content = items.get(pos);
                        wishViewModel.sendWish(String.valueOf(content.getId()));
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            });
            wishPager.setAdapter(wishAdapter);
            wishPager.setCurrentItem(0);
            wishAdapter.notifyDataSetChanged();
            if (items.size() > 1) {
                wishPager.setAutoScrollEnabled(true);
                wishPager.setInfinite(true);
            } else {
                wishPager.setAutoScrollEnabled(false);
                wishPager.setInfinite(false);
            }
        } else {
            topWishLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThemeChanged() {
        try {
            applyTheme();
            if (toolbar != null)
                ThemeHelper.setupInteractionToolbar(this, toolbar, getString(R.string.menu_title_content), tabPosition);
            if (menuItems != null)
                refreshMenuAdapter();
            if (feedAdapter != null)
                insertSortHeader();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The featured load always asks for sort 3, whatever sort the feed is using.
     */
    public final Map<String, Object> buildSortParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", 3);
        return params;
    }

    public final void applyBackgroundColor(int color) throws Exception {
        if (collapsingToolbar != null) {
            collapsingToolbar.setBackgroundColor(color);
        }
        if (horizontalMenuRecycler != null) {
            horizontalMenuRecycler.setBackgroundColor(color);
        }
    }

    /**
     * Builds the menu tour step, which points at the entry at index 1, the first entry after the
     * local id 0 item; it returns null when seen or when that view is not laid out.
     */
    public final ItemState buildMenuOverlay() {
        if (menuItems != null && !menuItems.isEmpty() && !AppPreferences.getBoolean(getActivity(), "overlay_menu_menus")) {
            View view = horizontalMenuLayoutManager.findViewByPosition(1);
            if (view != null && horizontalMenuRecycler.getChildViewHolder(view) instanceof MenuAdapter.ViewHolder) {
                MenuAdapter.ViewHolder holder = (MenuAdapter.ViewHolder) horizontalMenuRecycler.getChildViewHolder(view);
                if (holder != null) {
                    ItemState state = new ItemState();
                    state.setTitle(getResources().getString(R.string.overlay_menu));
                    state.setSubtitle(getResources().getString(R.string.overlay_new_item));
                    state.setKey("overlay_menu_menus");
                    state.setSelected(AppPreferences.getBoolean(getActivity(), "overlay_menu_menus"));
                    state.setView(holder.menuView);
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Opens the action menu: the add icon becomes a close icon, the backdrop dims and takes
     * clicks, and the action buttons are rebuilt with this fragment as listener, so taps reach
     * onFeedAction.
     */
    public final void showActionMenu() {
        actionMenuOpen = true;
        addButton.setImageResource(R.drawable.ic_close_svg);
        ThemeHelper.tintFab(addButton);
        actionMenuLayout.setBackgroundColor(getResources().getColor(R.color.transparent_black_60));
        actionMenuLayout.setClickable(true);
        AppPreferences.reload(getActivity());
        ActionHelper.populateActionButtons(appStyle, getActivity(), this, actionButtonsLayout);
        actionButtonsLayout.setVisibility(View.VISIBLE);
        // The scroll-to-top button is hidden so it does not sit over the action buttons.
        if (scrollTopButton.getVisibility() == View.VISIBLE) {
            animateScrollTopVisibility(scrollTopButton, true);
        }
        actionMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionMenuOpen) {
                    closeActionMenu();
                }
            }
        });
    }

    @Override
    public void onSubmission(InteractionDetailsModel item) {
        ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putParcelable("survey_details", item);
        navigationListener.navigateWithTransitions(SurveyFragment.newInstance(args), elementList);
    }

    /**
     * Collects the tour steps in the order profile, quick menu, featured, menu, sort; steps that
     * return null are skipped. Without showAllOverlays only the profile step is offered, and only
     * when the app version compares equal to or above "2.2.0".
     */
    public final ArrayList<ItemState> buildOverlays() {
        ArrayList<ItemState> items = new ArrayList<>();
        try {
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            if (AppPreferences.showAllOverlays) {
                ItemState profileState = buildProfileOverlay();
                ItemState quickMenuState = buildQuickMenuOverlay();
                ItemState menuState = buildMenuOverlay();
                ItemState sortState = buildSortOverlay();
                ItemState featuredState = buildFeaturedOverlay();
                if (profileState != null) {
                    items.add(profileState);
                }
                if (quickMenuState != null) {
                    items.add(quickMenuState);
                }
                if (featuredState != null) {
                    items.add(featuredState);
                }
                if (menuState != null) {
                    items.add(menuState);
                }
                if (sortState != null) {
                    items.add(sortState);
                }
            } else if (Utilities.compare(versionName, "2.2.0") == 1 || Utilities.compare(versionName, "2.2.0") == 0) {
                ItemState profileState = buildProfileOverlay();
                if (profileState != null) {
                    items.add(profileState);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
        return items;
    }

    /**
     * Shows a popup with the given sub menus, with colours from the style when it provides them.
     * subMenuItems is reused as the adapter's list, which refreshMenuAdapter and onPositionChanged
     * also read, and this fragment receives taps through onPositionChanged.
     */
    public final void populateSubMenu(ArrayList<AppMenu> subMenus, AppStyle style, View view) throws Exception {
        String backgroundColor = "#ffffff";
        String selectedColor = "#007FFF";
        String textColor = "#ffffff";
        String iconColor = "#000000";
        if (style != null) {
            backgroundColor = style.getSubMenuBackgroundColor() != null ? style.getSubMenuBackgroundColor() : "#ffffff";
            if (style.getSubMenuSelectedColor() != null) {
                selectedColor = style.getSubMenuSelectedColor();
            }
            if (style.getSubMenuSelectedColor() != null) {
                textColor = style.getSubMenuTextColor();
            }
            if (style.getSubMenuBackgroundColor() != null) {
                iconColor = style.getSubMenuIconColor();
            }
        }
        subMenuItems.clear();
        if (subMenus != null && !subMenus.isEmpty()) {
            subMenuItems.addAll(subMenus);
        }
        subMenuAdapter = new ActionSheetAdapter(getActivity(), subMenuItems);
        subMenuAdapter.setListener(this);
        subMenuAdapter.setColors(selectedColor, backgroundColor, textColor, iconColor);
        showSubMenuPopup(view, backgroundColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.logDebug("HomeFragment", "onResume");
        try {
            if (AppPreferences.getLong(getActivity(), "feedupdatetimeinmilliseconds") != 0L) {
                long previousTime = AppPreferences.getLong(getActivity(), "feedupdatetimeinmilliseconds");
                long diff = System.currentTimeMillis() - previousTime;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                Utilities.logDebug("onResume", String.valueOf(minutes));
                if (shouldShowToast() && minutes >= 1L) {
                    Utilities.logDebug("onResume", "Refresh the Feed");
                    swipeRefresh.setRefreshing(true);
                    onRefresh();
                } else {
                    AppPreferences.saveLong(getContext(), "feedupdatetimeinmilliseconds", 0L);
                }
            }

            // The carousel restarts if the featured row is placed, and an existing sub menu
            // adapter is reattached to this fragment.
            if (isFeaturedPlaced()) {
                startAutoScroll();
            }
            if (subMenuAdapter != null && getActivity() != null) {
                subMenuAdapter.setListener(this);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Builds the scroll listener that pages the feed, switches pull-to-refresh, shows or hides the
     * buttons, runs the carousel and reports visible rows to analytics.
     */
    public final EndlessScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                try {
                    // A next page is requested only while the adapter allows loading more; the
                    // page index rises before the request is built.
                    if (feedAdapter.canLoadMore()) {
                        feedOffset++;
                        feedRecycler.getRecycledViewPool().clear();
                        viewModel.loadFeed(buildFeedParams());
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                // Pull-to-refresh is turned off away from the top so it does not take over upward
                // scrolls, and it is left alone while a refresh is already running.
                if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setActivated(false);
                }
            }

            @Override
            public void onScrolledToTop() {
                try {
                    // Pull-to-refresh comes back at the top only when posts exist, matching
                    // observeFeedItems and observeFeedError.
                    if (shouldShowToast() && swipeRefresh != null) {
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setActivated(true);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasNextPage();
            }

            @Override
            public void onScrollUp() {
                try {
                    if (addButton != null && shouldShowToast()) {
                        animateAddButtonVisibility(addButton, false);
                    }
                    // The scroll-to-top button appears only after at least 500 px of scroll.
                    if (feedRecycler.computeVerticalScrollOffset() >= 500 && scrollTopButton != null && shouldShowToast()) {
                        animateScrollTopVisibility(scrollTopButton, false);
                    }
                    if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).onTabReselected(0);
                    }
                    // Auto scroll of the featured carousel only runs while it is near the top
                    if (layoutManager.findFirstVisibleItemPosition() <= 2 && layoutManager.findFirstVisibleItemPosition() != -1) {
                        if (isFeaturedPlaced())
                            startAutoScroll();
                    } else if (isFeaturedPlaced()) {
                        stopAutoScroll();
                    }
                    if (shouldShowToast())
                        trackVisibleItems(Collections.max(endlessScrollListener.getVisiblePositions()));
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrollDown() {
                // The add and scroll-to-top buttons are hidden in this direction, and the activity
                // is told with the value 1.
                if (addButton != null) {
                    animateAddButtonVisibility(addButton, true);
                }
                if (scrollTopButton != null) {
                    animateScrollTopVisibility(scrollTopButton, true);
                }
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    ((DashboardActivity) getActivity()).onTabReselected(1);
                }
            }

            public void onScrollStateUpdated(int state) {
            }
        };
    }

    /**
     * A new non-daemon Timer fires once after 300 ms, giving the smooth scroll time to bring the
     * anchor into view; DelayedMenuTask then opens the popup on the UI thread.
     */
    public final void scheduleSubMenu(View view, AppMenu menu, AppStyle style, int index) {
        new Timer(false).schedule(new DelayedMenuTask(index, menu, style, view), 300L);
    }

    /**
     * Builds the profile tour step, which points at the toolbar's user image; it returns null once
     * that step was seen.
     */
    public final ItemState buildProfileOverlay() {
        if (!AppPreferences.getBoolean(getActivity(), "overlay_profile")) {
            ItemState state = new ItemState();
            state.setTitle(getString(R.string.profile));
            state.setSubtitle(getString(R.string.overlay_settings));
            state.setKey("overlay_profile");
            state.setSelected(AppPreferences.getBoolean(getActivity(), "overlay_profile"));
            state.setView(toolbar.findViewById(R.id.ivToolbarUser));
            return state;
        }
        return null;
    }

    /**
     * Opens the popup for a menu's own sub menu list, logging failures instead of throwing to the
     * click or timer path.
     */
    public final void openSubMenuFor(View view, AppMenu menu, AppStyle style, int menuPosition) {
        try {
            populateSubMenu(menu.getSubMenus(), style, view);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onHeaderClick() {
        if (!TourOverlayHelper.active) {
            sortRequested = true;
            try {
                if (!swipeRefresh.isRefreshing() && !sortDialogOpen) {
                    sortDialogOpen = true;
                    if (sortRequested) {
                        Bundle args = new Bundle();
                        args.putParcelableArrayList("extra_sorts", sortOptions);
                        SortDialogFragment sortDialogFragment = SortDialogFragment.newInstance(args);
                        sortDialogFragment.setSortListener(this);
                        sortDialogFragment.show(getActivity().getSupportFragmentManager(), SortDialogFragment.class.getName());
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Builds the quick menu tour step. It needs FAB mode 0, the same mode in which the add button
     * can be shown, and it points at that button.
     */
    public final ItemState buildQuickMenuOverlay() {
        if (ActionHelper.getFabMode(getActivity()) == 0 && !AppPreferences.getBoolean(getActivity(), "overlay_menu_quick_menus")) {
            ItemState state = new ItemState();
            state.setTitle(getResources().getString(R.string.overlay_action_menu));
            state.setSubtitle(getResources().getString(R.string.overlay_message_quick_launch));
            state.setKey("overlay_menu_quick_menus");
            state.setSelected(AppPreferences.getBoolean(getActivity(), "overlay_menu_quick_menus"));
            state.setView(rootView.findViewById(R.id.fbAdd));
            return state;
        }
        return null;
    }

    public final void showOverlays() {
        // The tour waits while a dialog, popup or prompt is visible, or after it has run, by
        // setting overlayPending. It also needs this fragment to be the activity's current one.
        if (!viewModel.isDialogVisible() && !viewModel.isPopupVisible() && !viewModel.isPromptVisible() && !overlayShown) {
            if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getCurrentFragment() instanceof HomeFragment) {
                // overlayShown is set before the steps are built, so further calls return early.
                // The carousel is paused during the tour and restarted on dismiss, or at once when
                // there are no steps.
                overlayShown = true;
                stopAutoScroll();
                ArrayList<ItemState> items = buildOverlays();
                if (!items.isEmpty()) {
                    // This static flag blocks taps on menus, featured cards, sort controls and the
                    // add button until the tour is dismissed.
                    TourOverlayHelper.active = true;
                    TourOverlayHelper.show(getActivity(), items, R.id.targetLayout, R.id.btnSkip, "homeoverlaynew", new TourOverlayHelper.OnTourDismissListener() {
                        @Override
                        public void onDismiss() {
                            TourOverlayHelper.active = false;
                            startAutoScroll();
                        }
                    });
                } else {
                    startAutoScroll();
                }
            }
        } else {
            overlayPending = true;
        }
    }

    /**
     * Builds the sort tour step, which needs more than one sort option and the header on screen;
     * it points at the header's sort button.
     */
    public final ItemState buildSortOverlay() {
        ItemState state = null;
        try {
            if (feedAdapter != null && feedItems.size() > 0) {
                if (sortOptions != null && sortOptions.size() > 1 && !AppPreferences.getBoolean(getActivity(), "overlay_menu_sort")) {
                    View view = feedLayoutManager.findViewByPosition(sortHeaderPosition);
                    if (view != null && feedRecycler.getChildViewHolder(view) instanceof FeedAdapter.SortViewHolder) {
                        FeedAdapter.SortViewHolder holder = (FeedAdapter.SortViewHolder) feedRecycler.getChildViewHolder(view);
                        if (holder != null) {
                            state = new ItemState();
                            state.setTitle(getResources().getString(R.string.overlay_sort_menu));
                            state.setSubtitle(ActionHelper.getSortLabel(getContext()));
                            state.setKey("overlay_menu_sort");
                            state.setSelected(AppPreferences.getBoolean(getActivity(), "overlay_menu_sort"));
                            state.setView(holder.sortButton);
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            logError(e);
        }
        return state;
    }

    public final void showSubMenuPopup(View view, String color) {
        if (view != null) {
            try {
                // The popup is 90 % of the screen width; for example, 1080 px gives 972 px.
                int width = (int) (Utilities.getWidth(getActivity()) * 0.9);
                // Any popup already showing is dismissed before a new one replaces it.
                if (subMenuPopup != null && subMenuPopup.isShowing()) {
                    subMenuPopup.dismiss();
                }
                subMenuPopup = new SubMenuPopup(getActivity(), width);
                View contentView = getLayoutInflater().inflate(R.layout.view_submenus, null);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                RecyclerView subMenuRecycler = contentView.findViewById(R.id.rvSubMenus);
                subMenuRecycler.setLayoutManager(manager);
                subMenuRecycler.setAdapter(subMenuAdapter);
                subMenuPopup.setContentView(contentView);
                // A single item of view type 2 or 3 gets a white pointer instead of the style colour
                String pointerColor = subMenuItems != null && subMenuItems.size() == 1
                        && (subMenuItems.get(0).getStatus() == 2 || subMenuItems.get(0).getStatus() == 3)
                        ? "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.white) & 0xffffff) : color;
                subMenuPopup.setPointer(popupPointer, pointerColor);
                subMenuPopup.showAtAnchor(view);
                subMenuPopup.setAnimation(SubMenuPopup.AnimationStyle.DEFAULT);
                subMenuPopup.setFocusable(true);
                subMenuPopup.update();
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            ActionHelper.applyOverlayStyle(getActivity(), AppPreferences.getUserId(getActivity()));
            wishViewModel = ViewModelProviders.of(this, new WishViewModelFactory(getActivity().getApplication(), getArguments())).get(WishViewModel.class);
            initViews(view);
            showLoader();
            try {
                appStyle = SessionManager.getAppStyle(getActivity());
            } catch (Exception e) {
                Utilities.Log(e);
            }
            viewModel.initChecks();
            viewModel.runPendingCheck();
            viewModel.loadFeatured(buildSortParams());
            // Analytics start at the first post, so the featured and sort rows are never reported.
            trackedPosition = getFeedAnchorPosition();
            applyTheme();
            if (toolbar != null)
                ThemeHelper.setupInteractionToolbar(this, toolbar, getString(R.string.menu_title_content), tabPosition);
            observeFeedLoading();
            observeCircularLoading();
            observeLoadingState();
            observeErrorsVm();
            observePermissions();
            observeErrors();
            observeFeaturedContent();
            observeFeaturedEmpty();
            observeTodayWish();
            observeWishErrors();
            observeSubmitErrors();
            observeFeedError();
            observeDynamicMenu();
            observeMenuReload();
            observeFeatured();
            observeFeedItems();
            observeFeaturedErrors();
            observeShare();
            observeRefreshRequests();
            ScreenTracker.register(this);
            observePollResponse();
            observeMenus();
            observeNoInternet();
        } catch (Exception e) {
            logError(e);
        }
    }

    // Index where feed posts start, after the featured row and the sort header
    public final int getFeedAnchorPosition() {
        // featuredAdded is set by addFeaturedPlaceholder and sortHeaderAdded by insertSortHeader,
        // both during initViews, so the value normally settles at 2.
        try {
            // The footer is drawn after the last post, so only the featured row and the sort
            // header lead: both give 2. Otherwise the result is 1, so callers never get an index
            // below 1.
            if (featuredAdded && sortHeaderAdded) {
                return 2;
            }
            if (!featuredAdded && !sortHeaderAdded) {
                feedAdapter.hasFooter();
            }
            return 1;
        } catch (Exception e) {
            logError(e);
            return 1;
        }
    }

    /**
     * Pauses the task first, so a run already queued returns without posting again. The handler's
     * callbacks are then removed and the handler dropped, so startAutoScroll creates a fresh one.
     */
    public final void stopAutoScroll() {
        try {
            if (autoScrollHandler != null) {
                autoScrollTask.pause();
                autoScrollHandler.removeCallbacks(autoScrollTask);
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.removeCallbacksAndMessages(null);
                autoScrollHandler = null;
                Utilities.logDebug("AutoScroll", "Disabled");
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == addButton) {
            try {
                if (!TourOverlayHelper.active) {
                    actionMenuLayout.bringToFront();
                    if (ActionHelper.isConnected(getActivity())) {
                        if (!actionMenuOpen) {
                            showActionMenu();
                        } else {
                            closeActionMenu();
                        }
                    } else if (SessionManager.isPostAllowed(getActivity()) && SessionManager.isStoryAllowed(getActivity())) {
                        AppMenu data = new AppMenu();
                        data.setType(9);
                        AppUILabelItem labelItem = AppPreferences.submitLabel;
                        if (labelItem != null && labelItem.getLabel() != null &&
                                !TextUtils.isEmpty(AppPreferences.submitLabel.getLabel().getText())) {
                            data.setTitle(AppPreferences.submitLabel.getLabel().getText());
                        } else {
                            data.setTitle(getActivity().getString(R.string.submit) + " " + getActivity().getString(R.string.title_content));
                        }
                        Intent intent = new Intent(getActivity(), HEPostStory.class);
                        intent.putExtra(Intent.EXTRA_TITLE, data.getTitle());
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        } else if (view == scrollTopButton) {
            try {
                if (feedItems != null && !feedItems.isEmpty()) {
                    if (feedLayoutManager.findLastVisibleItemPosition() > 15) {
                        appBar.setExpanded(true);
                        feedRecycler.getLayoutManager().scrollToPosition(0);
                        animateScrollTopVisibility(scrollTopButton, true);
                    } else {
                        appBar.setExpanded(true);
                        feedRecycler.getLayoutManager().smoothScrollToPosition(feedRecycler, null, 0);
                    }
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setEnabled(true);
                            swipeRefresh.setActivated(true);
                        }
                    }, 500L);
                    appBar.setExpanded(true);
                }
            } catch (Exception e) {
                logError(e);
            }
        } else if (view == newItemsLayout) {
            // Tapping the new-posts banner scrolls to the top and starts a pull refresh, but only
            // when posts are already shown.
            try {
                if (shouldShowToast()) {
                    appBar.setExpanded(true);
                    feedRecycler.scrollToPosition(0);
                    swipeRefresh.setRefreshing(true);
                    onRefresh();
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Builds the feed request: the page index and, when a sort is chosen, its id. For example,
     * page 2 with sort id 3 gives {offset=2, sort=3}.
     */
    public final Map<String, Object> buildFeedParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", feedOffset);
        if (selectedSort != null)
            params.put("sort", selectedSort.getId());
        return params;
    }

    /**
     * Reports each row once, from trackedPosition up to the last visible row inclusive. For
     * example, tracked 2 and last visible 6 send rows 2 to 6 and move trackedPosition to 7;
     * scrolling back sends nothing, and a range past the list end is skipped.
     */
    public final void trackVisibleItems(int lastVisibleItemPosition) throws Exception {
        this.visibleEndPosition = lastVisibleItemPosition + 1;
        if (feedItems.size() >= visibleEndPosition && trackedPosition < visibleEndPosition) {
            List<UnifiedFeed> subList = feedItems.subList(trackedPosition, visibleEndPosition);
            trackedPosition = visibleEndPosition;
            feedTracker.trackItems(subList, TrackingType.FEED.getValue(), "");
        }
    }

    @Override
    public void onSortCancelled() {
        sortDialogOpen = false;
        sortRequested = false;
    }

    /**
     * Reverses showActionMenu: clears the backdrop and its clicks, restores the edit icon, and
     * empties and hides the button row.
     */
    public final void closeActionMenu() {
        actionMenuOpen = false;
        actionMenuLayout.setBackground(null);
        actionMenuLayout.setClickable(false);
        addButton.setImageResource(R.drawable.ic_edit_button);
        ThemeHelper.tintFab(addButton);
        actionButtonsLayout.removeAllViews();
        actionButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Banner for the unified poll. A positive new count shows the up icon and the "new posts"
     * plural text (quantity 2, empty argument); otherwise it shows the refresh icon and text. The
     * banner is brought in front of the list.
     */
    public final void showNewPostsBannerV2(PollResponse pollResponse) {
        try {
            String postCount;
            if (pollResponse.getUnifiedPoll() != null && pollResponse.getUnifiedPoll().hasNewItems()
                    && pollResponse.getUnifiedPoll().getNewCount() > 0) {
                newPostIcon.setImageResource(R.drawable.ic_polling_up);
                postCount = getResources().getQuantityString(R.plurals.plurals_new_posts, 2, "");
            } else {
                newPostIcon.setImageResource(R.drawable.ic_refresh_icon);
                postCount = getResources().getString(R.string.refresh_txt);
            }
            newPostsText.setText(postCount);
            newItemsLayout.setVisibility(View.VISIBLE);
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Hiding fades the button out only if it is visible. Showing happens only in FAB mode 0, and
     * in any other mode a show request leaves the button as it is.
     */
    public final void animateAddButtonVisibility(FloatingActionButton button, boolean hide) {
        try {
            if (hide) {
                if (button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    animation.reset();
                    button.clearAnimation();
                    button.startAnimation(animation);
                }
            } else if (ActionHelper.getFabMode(getActivity()) == 0) {
                button.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                animation.reset();
                button.clearAnimation();
                button.startAnimation(animation);
            }
        } catch (Resources.NotFoundException e) {
            logError(e);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Same banner as showNewPostsBannerV2, driven by the social poll instead of the unified one.
     */
    public final void showNewPostsBanner(PollResponse response) {
        try {
            String postCount;
            if (response.getSocialPoll() != null && response.getSocialPoll().hasNewItems()
                    && response.getSocialPoll().getNewCount() > 0) {
                newPostIcon.setImageResource(R.drawable.ic_polling_up);
                postCount = getResources().getQuantityString(R.plurals.plurals_new_posts, 2, "");
            } else {
                newPostIcon.setImageResource(R.drawable.ic_refresh_icon);
                postCount = getResources().getString(R.string.refresh_txt);
            }
            newPostsText.setText(postCount);
            newItemsLayout.setVisibility(View.VISIBLE);
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onSummary(InteractionDetailsModel item) {
        ArrayList<ElementPair<View, String>> elementList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putParcelable("survey_details", item);
        navigationListener.navigateWithTransitions(SummaryFragment.newInstance(args), elementList);
    }

    /**
     * Hides the banner and clears the badge on tab 0 that observePollResponse set.
     */
    public final void hideNewItemsBanner() {
        if (newItemsLayout != null)
            newItemsLayout.setVisibility(View.GONE);
        if (getActivity() instanceof DashboardActivity)
            ((DashboardActivity) getActivity()).setTabBadgeVisible(0, false);
    }

    /**
     * Shows the sort header once posts exist, but only when it was added, a sort is chosen, and
     * more than one option is offered. The icon and the raw label appear only while
     * sortHeaderVisible is set.
     */
    public final void updateSortHeader(ArrayList<UnifiedFeed> feedItems) {
        try {
            if (sortHeaderAdded && selectedSort != null && sortOptions != null && sortOptions.size() > 1) {
                feedItems.get(sortHeaderPosition).getStickyHeader().setVisibility(View.VISIBLE);
                if (sortHeaderVisible) {
                    feedItems.get(sortHeaderPosition).getStickyHeader().setIconVisibility(View.VISIBLE);
                    if (selectedSort != null && !TextUtils.isEmpty(selectedSort.getLabel())) {
                        String label = selectedSort.getLabel();
                        feedItems.get(sortHeaderPosition).getStickyHeader().setTitle(label);
                    }
                } else {
                    feedItems.get(sortHeaderPosition).getStickyHeader().setIconVisibility(View.GONE);
                }
                if (feedAdapter != null)
                    feedAdapter.notifyItemChanged(sortHeaderPosition, feedItems.get(sortHeaderPosition));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Unlike the add button, showing here has no mode check, and hiding fades out only a visible
     * button.
     */
    public final void animateScrollTopVisibility(FloatingActionButton button, boolean hide) {
        try {
            if (hide) {
                if (button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    animation.reset();
                    button.clearAnimation();
                    button.startAnimation(animation);
                }
            } else {
                button.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                animation.reset();
                button.clearAnimation();
                button.startAnimation(animation);
            }
        } catch (Resources.NotFoundException e) {
            logError(e);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Clears the pause flag, then creates a handler only when none exists, so repeated calls never
     * start a second loop. The first carousel step comes after 5 seconds.
     */
    public final void startAutoScroll() {
        autoScrollTask.resume();
        try {
            if (autoScrollHandler == null) {
                Utilities.logDebug("AutoScroll", "Enabled");
                autoScrollHandler = new Handler();
                autoScrollHandler.postDelayed(autoScrollTask, 5000L);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Creates the list and the featured placeholder before the adapter that binds them. It
     * registers the five receivers that onDestroyView unregisters. Pull-to-refresh starts disabled
     * until posts arrive.
     */
    public final void initViews(View view) throws Exception {
        if (getActivity() != null && view != null) {
            feedItems = new ArrayList<>();
            addFeaturedPlaceholder();
            toolbar = view.findViewById(R.id.toolbarHome);
            subMenuItems = new ArrayList<>();
            menuItems = new ArrayList<>();

            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.registerReceiver(socialFeedReceiver, new IntentFilter("social_feed_object_update_action"));
            localBroadcastManager.registerReceiver(contentReceiver, new IntentFilter("content_object_update_action"));
            localBroadcastManager.registerReceiver(interactionReceiver, new IntentFilter("interaction_object_update_action"));
            localBroadcastManager.registerReceiver(commentReceiver, new IntentFilter("action_comment_update"));
            localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));

            newPostsText = view.findViewById(R.id.btnNewPostsAvailable);
            newItemsLayout = view.findViewById(R.id.llNewItems);
            newPostIcon = view.findViewById(R.id.ivNewPostAvailable);
            if (newItemsLayout != null) {
                ThemeHelper.setBackgroundFillColor(newItemsLayout,
                        ThemeHelper.getButtonBackgroundColor(getActivity()),
                        ThemeHelper.getButtonForegroundColor(getActivity()),
                        Utilities.dpToPx(2, getResources()));
                newPostIcon.setColorFilter(ThemeHelper.getButtonForegroundColor(getActivity()));
                newPostsText.setTextColor(ThemeHelper.getButtonForegroundColor(getActivity()));
                newItemsLayout.setOnClickListener(this);
            }

            collapsingToolbar = view.findViewById(R.id.collapsingMenuToolBar);
            popupPointer = DrawableHelper.getDrawable(getActivity(), R.drawable.ic_popup_pointer);
            appBar = view.findViewById(R.id.appbar);
            swipeRefresh = view.findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setEnabled(false);
            swipeRefresh.setActivated(false);

            featuredShimmer = view.findViewById(R.id.shimmerLayoutFeatured);
            featuredShimmer.setVisibility(View.GONE);
            targetLayout = view.findViewById(R.id.targetLayout);
            targetLayout.bringToFront();
            // The empty click listener makes the tour target layout consume taps instead of
            // passing them to the views below.
            targetLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }));

            actionButtonsLayout = view.findViewById(R.id.llActionButtons);
            actionMenuLayout = view.findViewById(R.id.rlActionMenu);
            scrollTopButton = view.findViewById(R.id.fbScrollTop);
            // Both floating buttons start hidden; observeFeedItems and the scroll listener show
            // them later.
            animateScrollTopVisibility(scrollTopButton, true);
            scrollTopButton.setOnClickListener(new ClickListenerWrapper(this));
            addButton = view.findViewById(R.id.fbAdd);
            animateAddButtonVisibility(addButton, true);
            addButton.setOnClickListener(new ClickListenerWrapper(this));

            horizontalMenuRecycler = view.findViewById(R.id.rvHorizontalMenu);
            horizontalMenuLayoutManager = new LinearManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalMenuRecycler.setLayoutManager(horizontalMenuLayoutManager);
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
            divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_horizontal_menu));
            horizontalMenuRecycler.addItemDecoration(divider);
            horizontalMenuRecycler.setItemAnimator(null);
            menuAdapter = new MenuAdapter(getActivity(), menuItems);
            horizontalMenuRecycler.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();

            feedLayoutManager = new LinearLayoutManager(getActivity());
            feedRecycler = view.findViewById(R.id.rvUnifiedFeed);
            feedRecycler.setLayoutManager(feedLayoutManager);
            feedAdapter = new FeedAdapter(getActivity(), feedItems);
            // Stable ids let the adapter keep row identity across the many full rebinds done in
            // this class.
            feedAdapter.setHasStableIds(true);
            feedAdapter.setItemClickListener(this);
            feedAdapter.setSocialFeedActionListener(this);
            feedAdapter.setFeaturedItemListener(this);
            feedAdapter.setSortHeaderListener(this);
            feedRecycler.setAdapter(feedAdapter);
            // The sort header is inserted only after the adapter is attached, because inserting
            // notifies the adapter.
            insertSortHeader();
            feedRecycler.setItemAnimator(null);
            // StickyHeaders gets this fragment as its listener, so header taps arrive in
            // onHeaderClick.
            feedRecycler.addItemDecoration(new StickyHeaders(feedRecycler, feedAdapter, this));
            SocialFeedDivider socialFeedDivider = new SocialFeedDivider(getActivity(), 1);
            socialFeedDivider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_socialfeed_item));
            feedRecycler.addItemDecoration(socialFeedDivider);
            endlessScrollListener = createScrollListener(feedLayoutManager);
            feedRecycler.addOnScrollListener(endlessScrollListener);
            feedTracker = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
            feedViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
            topWishLayout = view.findViewById(R.id.topWishLayout);
            RelativeLayout wishLayout = view.findViewById(R.id.llWishLayout);
            wishPager = view.findViewById(R.id.viewpager_wish);
            wishPager.setItemAnimator(null);
            // Wish cards scale between 0.8 and 1.1 as they move through the carousel; auto scroll
            // stays off until showFeaturedItems has more than one item.
            wishPager.setItemTransformer(new CarouselTransformer.Builder().setMaxScale(1.1F).setMinScale(0.8F).build());
            wishPager.setAutoScrollEnabled(false);
        }
    }

    /**
     * True only when the placeholder row exists and the adapter actually holds featured items.
     */
    public final boolean isFeaturedPlaced() {
        return feedAdapter != null && featuredAdded && feedAdapter.hasFeatured();
    }

    @Override
    public void onPositionChanged(int position) {
        try {
            if (subMenuPopup != null) {
                subMenuPopup.dismiss();
                subMenuPopup = null;
            }
            if (subMenuAdapter != null) {
                subMenuAdapter = null;
            }
            if (subMenuItems != null && subMenuItems.size() > position) {
                AppMenu item = subMenuItems.get(position);
                if (item != null && item.getId() != 0) {
                    handleMenuActionInternal(item, false);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * When the activity's permission data arrives, the sort header is rebuilt and the first feed
     * page is requested.
     */
    public final void observePermissions() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissionsData().observe(this, new Observer<AppPermissions>() {
                @Override
                public void onChanged(AppPermissions appPermissions) {
                    if (appPermissions != null) {
                        try {
                            if (feedAdapter != null)
                                insertSortHeader();
                            viewModel.loadFeed(buildFeedParams());
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * A permission error still requests the feed, so the list loads even without permission data.
     */
    public final void observeErrors() {
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissionsErrorLiveData().observe(this, new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable throwable) {
                    try {
                        viewModel.loadFeed(buildFeedParams());
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        }
    }

    @Override
    public void onSubmitSuccess(int id) {
    }

    @Override
    public void onSocketConnected() throws Exception {
    }

    @Override
    public void onSocketDisconnected() throws Exception {
    }

    @Override
    public void onRefreshComplete() {
    }

    /**
     * Carries one delayed popup request from the Timer thread to the UI thread.
     */
    private class DelayedMenuTask extends TimerTask {
        private final int index;
        private final AppMenu menu;
        private final AppStyle style;
        private final View view;

        DelayedMenuTask(int index, AppMenu menu, AppStyle style, View view) {
            this.index = index;
            this.menu = menu;
            this.style = style;
            this.view = view;
        }

        @Override
        public void run() {
            // Nothing happens if the fragment has been detached by the time the timer fires.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openSubMenuFor(view, menu, style, index);
                    }
                });
            }
        }
    }

    /**
     * Keeps the featured carousel moving. Each run advances it and posts itself again 5 seconds
     * later, so a single post keeps the loop going. pause makes the next run return without
     * posting, which ends the loop.
     */
    public class AutoScrollTask implements Runnable {
        public boolean paused = false;

        public final void pause() {
            paused = true;
        }

        public final void resume() {
            paused = false;
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            feedAdapter.scrollFeatured();
            autoScrollHandler.postDelayed(autoScrollTask, 5000L);
        }
    }
}
