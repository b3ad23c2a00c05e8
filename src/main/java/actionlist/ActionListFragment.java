/*
 * Shows one notification campaign as a grid of action buttons above a paged list of campaign
 * items. onCreate reads the arguments packed by newInstance, and onCreateView calls setupViews,
 * which registers three local broadcast receivers, builds both recycler views and subscribes to
 * the view models' LiveData. Row clicks arrive as integer action codes in onItemClick, onAction
 * and onLike, and are routed to detail screens, sharing, calendar, survey and reward flows. The
 * campaignItems list is shared by the adapter, the receivers and the click handlers. Edits made
 * here are broadcast so other screens stay in step, and this fragment's own receivers hear those
 * broadcasts too.
 */
package actionlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.torbefen.ClaimedRewardDetailFragment;
import app.torbefen.TangoRewardFragment;
import app.content3.ContentViewModel2;
import app.contentlist.ContentDetailFragment;
import app.contentlist.RecognitionDetailFragment;
import app.leaderboard2.LeaderboardFragment;
import app.notification.ActivityViewModelFactory;
import app.notification.NotificationViewModel;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.summary.SummaryFragment;
import app.survey.SurveyDialog;
import app.survey.SurveyListener;
import app.theme.ThemeHelper;

import anniversary.ProfileFragment;
import anniversary.SocialFeedDetailsFragment;

import com.cybenex.app.fragments.ReferralCodeFragment;
import com.cybenex.app.model.AppReferral;
import com.cybenex.appactivitytrackor.models.AppActivityType;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.interactions.NewInteraction.fragments.SurveyFragment;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.notifications.views.ActionGridView;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.CalendarHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import app.analytics.AnalyticsViewModel;
import preferences.AppPreferences;
import app.recycler.EndlessScrollListener;
import adapters.ActionGridAdapter;
import adapters.NotificationAdapter;
import listeners.FeedActionListener;
import callbacks.ContentListProvider;
import scanner.ScanLauncher;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as content, feed, action-grid and survey listener at once, so every adapter and dialog it
 * creates calls back into this one instance.
 */
public class ActionListFragment extends BaseFragment2<NotificationViewModel> implements ContentListProvider,
    FeedActionListener, ActionGridView.ActionGridListener, SurveyListener {

  /**
   * Adapter for the vertical item list; it is built over campaignItems, so every change to that
   * list must be followed by a notify call on this adapter.
   */
  public NotificationAdapter notificationAdapter;
  /**
   * Fragment-scoped view model that serves external share text and the loading states watched in
   * observeSurveyLoading.
   */
  public ContentViewModel2 actionListViewModel;
  /**
   * Fragment-scoped analytics view model, used for content-share events and viewed-item tracking.
   */
  public AnalyticsViewModel contentViewModel;
  public RecyclerView actionsRecyclerView, gridRecyclerView;
  /**
   * Column count of the action grid; the span sizes in populateActions are chosen so each row adds
   * up to these six columns.
   */
  public int spanCount = 6;
  public LinearLayoutManager linearLayoutManager;
  public GridLayoutManager gridLayoutManager;
  /**
   * Whether the first page, delivered through the arguments, has more pages after it; the scroll
   * listener reads it only while page is 0.
   */
  public boolean nextPage;
  /**
   * Campaign id used to request further pages; it is -1 when no arguments were given.
   */
  public int notificationId;
  public EndlessScrollListener scrollListener;
  public NotificationDetails notificationDetails;
  public String label;
  public LocalBroadcastManager broadcastManager;
  /**
   * Rows shown in the list. It is filled from the notification details, grown by each loaded page,
   * and edited in place by the click handlers and broadcast receivers.
   */
  public ArrayList<NotificationCampaignItem> campaignItems;
  /**
   * Content whose plain-text share was requested through action 17; observeShares reads it when
   * the share text arrives.
   */
  public Content selectedContent;
  /**
   * Content picked for a calendar entry by action 3; onPermissionDenied with request code 3 passes
   * it on to the calendar helper.
   */
  public Content calendarEventContent;
  /**
   * Chooses the share path in observeShares: true for a campaign row through action 23, false for
   * a single content through action 17.
   */
  public boolean shareRequested;
  /**
   * Index in campaignItems of the row whose share was requested through action 23.
   */
  public int sharePosition;
  public Toolbar appBar;

  /**
   * Index of the last page requested; 0 means only the page from the arguments has been shown, and
   * each onLoadMore raises it by one before asking for data.
   */
  public int page = 0;
  /**
   * One past the last visible list position seen by notifyViewed.
   */
  public int lastLoadedPosition = 0;
  /**
   * End of the range already reported as viewed; items before this index are never reported again.
   */
  public int lastRequestedPosition = 0;

  public ActionGridAdapter actionsAdapter;

  /**
   * Packs the label, campaign id, next-page flag and details into arguments under the keys that
   * onCreate reads back, so the values survive when the fragment is recreated.
   */
  public static ActionListFragment newInstance(String notificationText, int id, boolean isNext, NotificationDetails notificationDetails) {
    final ActionListFragment fragment = new ActionListFragment();
    final Bundle args = new Bundle();
    args.putInt("extra_id", id);
    args.putString("extra_label", notificationText);
    args.putBoolean("extra_is_next_page", isNext);
    args.putParcelable("extra_notification_detail", notificationDetails);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.activity_actionlist;
  }

  @Override
  public Class<NotificationViewModel> getViewModelClass() {
    return NotificationViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // The factory gets both the application and the hosting activity, so getActivity() must not be
    // null when the base class asks for it.
    return new ActivityViewModelFactory(getActivity().getApplication(), getActivity());
  }


  /**
   * Looks the menu up again by id through SessionManager, so only a menu that exists in the
   * session is opened. Type 14 launches the AR scanner instead of the normal menu route, an
   * unknown id shows a short toast, and any exception is logged instead of thrown.
   */
  @Override
  public void onMenuClicked(AppMenu menu) {
    try {
      //Verify Menu Definition
      final AppMenu menuToOpen =
          SessionManager.findMenu(getContext(), menu.getId());

      if (menuToOpen != null) {
        if (menuToOpen.getType() != 14) {
          SessionManager.openMenu(getActivity(),
              navigator,
              menuToOpen,
              false
          );
        } else {
          ScanLauncher.launchArScan(this);
        }
      } else {
        Toast.makeText(getActivity(), getContext().getResources().getString(StringResourceIds.menu_not_available), Toast.LENGTH_SHORT).show();
      }

    } catch (Exception e) {
      // Log error
      logError(e);
    }
  }

  /**
   * Returns true when the details carry at least one action or at least one item. For example, no
   * actions and two items gives true. Null details, both lists empty or null, or an exception all
   * give false.
   */
  @Override
  public boolean shouldShowToast() {
    try {
      if (notificationDetails != null) {
        if (notificationDetails.getActions() != null && !notificationDetails.getActions().isEmpty()) {
          return true;
        }
        if (notificationDetails.getItems() != null && !notificationDetails.getItems().isEmpty()) {
          return true;
        }
      }
    } catch (Exception e) {
      logError(e);
    }

    return false;
  }

  /**
   * Plays the clicked video through SessionManager; a failure, such as a null item, is logged and
   * ignored.
   */
  @Override
  public void onVideoClicked(FeedVideoItem videoItem) {
    try {
      final String url = videoItem.getVideoUrl();
      SessionManager.playVideo(getContext(), url);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Each argument has a fallback when no arguments exist: null details, nextPage false, id -1 and
   * the generic actions label. A label that is present but empty is replaced later in setupViews.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    notificationDetails =
        getArguments() != null ? getArguments().getParcelable("extra_notification_detail") : null;
    nextPage = getArguments() != null && getArguments().getBoolean("extra_is_next_page");
    notificationId = getArguments() != null ? getArguments().getInt("extra_id", -1) : -1;
    label = getArguments() != null ? getArguments().getString("extra_label") : getResources().getString(StringResourceIds.actions);
  }

  @Override
  public void onScanClicked() {
    ScanLauncher.launchScan(this);
  }

  /**
   * The status-bar tint and the view setup sit in separate try blocks, so a failure in the first
   * does not stop the second. The returned rootView is the inherited field that setupViews reads
   * its views from.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    try {
      ActionHelper.setStatusBarColor(getActivity(), AppPreferences.getThemeColor(getActivity()));
    } catch (Exception e) {
      logError(e);
    }

    try {
      // Missing details make the throw jump to the catch and skip setupViews. The fragment then
      // shows only its bare layout, with no receivers, adapters or observers, and onDestroy skips
      // unregistering because broadcastManager stays null.
      if (notificationDetails == null) {
        throw new Exception(String.format("%1$s is null!", NotificationDetails.class.getSimpleName()));
      }
      setupViews();
    } catch (Exception e) {
      logError(e);
    }

    return rootView;
  }

  /**
   * Request code 4 marks settings as opened in AppPreferences before sending the user to the app
   * settings screen. Request code 3 adds the content stored by action 3 in onItemClick to the
   * calendar. Other codes do nothing.
   */
  @Override
  public void onPermissionDenied(int requestCode) {
    try {
      if (requestCode == 4) {
        AppPreferences.settingsOpened = true;
        SessionManager.openAppSettings(getActivity());
      } else if (requestCode == 3) {
        CalendarHelper.addToCalendar(getContext(), calendarEventContent);
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  @Override
  public void onDestroy() {
    // broadcastManager is assigned only in setupViews. If setup never ran, these calls are skipped.
    if (broadcastManager != null) {
      broadcastManager.unregisterReceiver(contentUpdateReceiver);
      broadcastManager.unregisterReceiver(commentUpdateReceiver);
      broadcastManager.unregisterReceiver(socialFeedUpdateReceiver);
    }
    super.onDestroy();
  }

  /**
   * Builds the action grid. Each action is prepared with the view's context, then placed with null
   * spacer cells and per-position span sizes so each row fills the six-column grid and the buttons
   * are centred. It returns early, leaving the grid without an adapter, when there are no actions.
   * It needs gridLayoutManager and gridRecyclerView, which setupViews creates before calling it.
   */
  public final void populateActions() throws Exception {
    if (notificationDetails.getActions() == null || notificationDetails.getActions().isEmpty()) {
      return;
    }
    List<NotificationCampaignAction> campaignActions = notificationDetails.getActions();
    for (int i = 0; i < campaignActions.size(); i++) {
      campaignActions.get(i).prepare(rootView.getContext(), campaignActions.get(i));
    }
    // Null entries are empty spacer cells in the grid
    ArrayList<NotificationCampaignAction> actionList = new ArrayList<>();

    // Layouts by action count, with the null entries as spacers: 1 gives [null, a0]; 2 gives
    // [null, a0, a1, null]; 3 gives [a0, a1, a2]; 4 gives two such centred pairs; 5 gives [a0, a1,
    // a2, null, a3, a4].
    switch (campaignActions.size()) {
      case 1:
        actionList.add(null);
        actionList.add(campaignActions.get(0));
        break;
      case 2:
        for (int i = 0; i < campaignActions.size(); i++) {
          if (i == 0) {
            actionList.add(null);
            actionList.add(campaignActions.get(i));
          } else {
            actionList.add(campaignActions.get(i));
            actionList.add(null);
          }
        }
        break;
      case 3:
        for (int i = 0; i < campaignActions.size(); i++) {
          actionList.add(campaignActions.get(i));
        }
        break;
      case 4:
        for (int i = 0; i < campaignActions.size(); i++) {
          if (i == 0 || i == 2) {
            actionList.add(null);
            actionList.add(campaignActions.get(i));
          } else {
            actionList.add(campaignActions.get(i));
            actionList.add(null);
          }
        }
        break;
      case 5:
        for (int i = 0; i < campaignActions.size(); i++) {
          if (i == 3 || i == 6) {
            actionList.add(null);
            actionList.add(campaignActions.get(i));
          } else {
            actionList.add(campaignActions.get(i));
          }
        }

        break;
    }
    actionsAdapter = new ActionGridAdapter(this, actionList);
    // Span sizes must follow the same positions as the list built above. For four actions the
    // spans are 1,2,2,1 and then 1,2,2,1, so each row is 6. For five actions they are 2,2,2 and
    // then 1,2,2, so the second row of two buttons is offset by one column and centred in 1+4+1.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        switch (campaignActions.size()) {
          case 1:
            return 2;
          case 2:
            if (position == 0 || position == 3) {
              return 1;
            }
            return 2;
          case 3:
            return 2;
          case 4:
            if (position == 0 || position == 3 || position == 4 || position == 7) {
              return 1;
            }
            return 2;

          case 5:
            if (position >= 0 && position <= 2) {
              return 2;
            }
            if (position == 3 || position == 6) {
              return 1;
            }
            return 2;
          // For any other count, each cell spans the full row.
          default:
            return spanCount;
        }
      }
    });

    gridRecyclerView.setLayoutManager(gridLayoutManager);
    gridRecyclerView.setAdapter(actionsAdapter);

  }

  /**
   * Adds the adapter's loading footer when the arguments say more pages follow the first one, then
   * redraws the whole list.
   */
  public final void refreshAdapter() throws Exception {
    if (nextPage) {
      notificationAdapter.addLoadingFooter();
    }
    notificationAdapter.notifyDataSetChanged();
  }

  /**
   * Dispatches adapter clicks by action code. The data object is cast to the type that code
   * carries, so a code paired with the wrong type throws ClassCastException, which the catch logs.
   * The empty transitions list means no shared-element views are passed to the navigator.
   */
  @Override
  public void onItemClick(int action, Object data, int position) {
    try {
      ArrayList<Pair<View, String>> transitions = new ArrayList<>();

      if (action == 0) {
        // Content of type 7 opens the recognition detail screen; any other content opens the
        // general content detail screen.
        if (((Content) data).getType() == 7) {
          navigator.addFragment(
              RecognitionDetailFragment.newInstanceWithContent((Content) data),
              transitions
          );
        } else {
          navigator.addFragment(
              ContentDetailFragment.newInstance(((Content) data)),
              transitions
          );
        }

      } else if (action == 1) {
        replaceItem(position, (Content) data);

      } else if (action == 26) {
        // Error events are handled on the UI thread because this callback may arrive from
        // elsewhere; data that is not an ErrorEvent is ignored.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (data instanceof ErrorEvent) {
              ErrorEvent error = (ErrorEvent) data;
              handleError(error);
            }
          }
        });
      } else if (action == 16) {
        navigator.addFragment(
            ProfileFragment.newInstanceForUser(getActivity(), (Integer) data, false),
            transitions
        );

      } else if (action == 8) {
        navigator.addFragment(
            SocialFeedDetailsFragment.newInstanceWithPosition(
                getActivity(),
                (SocialFeedDataModel) data,
                ((SocialFeedDataModel) data).getPostId(),
                position,
                true
            ),
            transitions
        );

      } else if (action == 17) {
        // Single-content share: the flag is cleared so observeShares builds a plain text share
        // from selectedContent once the share text arrives.
        shareRequested = false;
        selectedContent = (Content) data;
        actionListViewModel.fetchExternalShare(((Content) data).getId());
      } else if (action == 23) {
        shareRequested = true;
        int id;
        sharePosition = position;
        // The id sent for the share text depends on the row type, compared without case: social
        // uses the post id, content the content id, survey the survey id, and any other type sends
        // 0. The shared object itself is picked again by type in observeShares.
        if (campaignItems.get(position).getType().equalsIgnoreCase("social")) {
          id = campaignItems.get(position).getSocialFeed().getPostId();
        } else if (campaignItems.get(position).getType().equalsIgnoreCase("content")) {
          id = campaignItems.get(position).getContent().getId();
        } else if (campaignItems.get(position).getType().equalsIgnoreCase("survey")) {
          id = campaignItems.get(position).getSurvey().getId();
        } else {
          id = 0;
        }
        actionListViewModel.fetchExternalShare(id);

      } else if (action == 3) {
        calendarEventContent = (Content) data;
        // Shows a yes/cancel dialog with this fragment as the listener; the content is kept in
        // calendarEventContent so the later calendar step can still reach it.
        ActionHelper.showConfirmDialog(
            getContext(),
            this,
            getContext().getResources().getString(StringResourceIds.alert),
            getContext()
                .getResources().getString(
                    StringResourceIds.calendar_event_alert_message,
                    calendarEventContent.getTitle()),
            getContext().getResources().getString(StringResourceIds.yes),
            getContext().getResources().getString(StringResourceIds.cancel)
        );

      } else if (action == 19) {
        // Opens the post editor with request code 555; onActivityResult in this class is empty, so
        // any result is not handled here.
        PostFeedActivityNew.startForEdit(this,
            555,
            (SocialFeedDataModel) data,
            position,
            ((SocialFeedDataModel) data).getChannel() != null && ((SocialFeedDataModel) data).getChannel() != null ?
                ((SocialFeedDataModel) data).getChannel() : null,
            true
        );

      } else if (action == 20) {
        navigator.addFragment(
            LeaderboardFragment.newSurveyInstance(
                ((InteractionDetailsModel) data).getId(),
                ((InteractionDetailsModel) data).getTitle()
            ),
            transitions
        );

      } else if (action == 21) {

        // Picks what the survey result button opens from the result-visibility flags. With both
        // summary and submission visible, a SurveyDialog with this fragment as its listener lets
        // the user choose. With only one visible, that screen opens directly. With neither, or
        // with null data, nothing happens.
        if (data != null && ((InteractionDetailsModel) data).getShowResultToUser() != null
            && ((InteractionDetailsModel) data).getShowResultToUser().isSummaryVisible()
            && ((InteractionDetailsModel) data).getShowResultToUser().isSubmissionVisible()) {

          new SurveyDialog(getActivity(), this, (InteractionDetailsModel) data).show();

        } else if (data != null && ((InteractionDetailsModel) data).getShowResultToUser() != null
            && ((InteractionDetailsModel) data).getShowResultToUser().isSummaryVisible()) {

          onSummary((InteractionDetailsModel) data);

        } else if (data != null && ((InteractionDetailsModel) data).getShowResultToUser() != null
            && ((InteractionDetailsModel) data).getShowResultToUser().isSubmissionVisible()) {

          onSubmission((InteractionDetailsModel) data);

        }
      } else if (action == 9) {
        InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) data;
        viewModel.openInteraction(interactionDetailsModel.getId());

      } else if (action == 25) {
        final RewardClaim reward = (RewardClaim) data;

        // A Tango reward opens its claim screen only while unredeemed; a redeemed one shows an
        // error toast. Any other reward opens the claimed-reward detail at this list position.
        if (reward.isTango()) {
          if (!reward.isRedeemed()) {
            navigator.addFragment(
                TangoRewardFragment.newClaimInstance(reward.getId(), reward.getLabel()),
                transitions
            );
          } else {
            Toast.makeText(
                getContext(),
                getContext().getResources().getString(StringResourceIds.error_redeemed_tango_reward),
                Toast.LENGTH_SHORT
            ).show();
          }
        } else {
          navigator.addFragment(
              ClaimedRewardDetailFragment.newInstance(reward.getId(), position, false),
              transitions
          );
        }
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  /**
   * Wires the screen in a fixed order. Toolbar, list and receivers come first. populateActions
   * needs gridLayoutManager, refreshAdapter needs notificationAdapter, and the observers attach
   * last so their first callbacks find every field in place.
   */
  public final void setupViews() throws Exception {
    appBar = rootView.findViewById(ViewIds.app_bar);
    if (TextUtils.isEmpty(label)) {
      label = getResources().getString(StringResourceIds.actions);
    }
    ThemeHelper.setupNavigationToolbar(getActivity(), appBar, label);

    // The items are copied into a new list, so removals and appends here do not change the list
    // held by notificationDetails.
    campaignItems = new ArrayList<>();
    if (notificationDetails.getItems() != null) {
      campaignItems.addAll(notificationDetails.getItems());
    }

    // The receivers are registered here and unregistered in onDestroy, which skips that step when
    // setupViews has not run.
    broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    broadcastManager.registerReceiver(
        contentUpdateReceiver,
        new IntentFilter("content_object_update_action")
    );

    broadcastManager.registerReceiver(
        commentUpdateReceiver,
        new IntentFilter("action_comment_update")
    );

    broadcastManager.registerReceiver(
        socialFeedUpdateReceiver,
        new IntentFilter("social_feed_object_update_action")
    );

    actionsRecyclerView = rootView.findViewById(ViewIds.rvActions);
    gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
    linearLayoutManager = new LinearLayoutManager(getContext());
    gridRecyclerView = rootView.findViewById(ViewIds.rvGrid);
    notificationAdapter = new NotificationAdapter(this, this, campaignItems);
    actionsRecyclerView.setAdapter(notificationAdapter);
    actionsRecyclerView.setLayoutManager(linearLayoutManager);
    // Apply Divider
    final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
        getContext(),
        LinearLayoutManager.VERTICAL
    );
    dividerItemDecoration.setDrawable(
        ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item)
    );
    actionsRecyclerView.addItemDecoration(dividerItemDecoration);
    // Turning item animations off makes the frequent notifyItemChanged calls redraw rows in place,
    // without change animations.
    actionsRecyclerView.setItemAnimator(null);

    scrollListener =
        new EndlessScrollListener(linearLayoutManager) {
          @Override
          public boolean hasMore() {
            // The first page came from the arguments, so its has-more answer is the stored flag;
            // after that the view model's answer for the last loaded page is used.
            if (page == 0) {
              // First page will be loaded from extras
              return nextPage;
            } else {

              return viewModel.isHasMore();
            }
          }

          @Override
          public void onLoadMore() {
            // The page number is raised before the request, so the first request after the
            // arguments page asks for page 1.
            page++;
            viewModel.loadNotifications(
                notificationId,
                page
            );
          }

          @Override
          public void onScrollUp() {

          }

          @Override
          public void onScrollStopped() {
            try {
              notifyViewed(linearLayoutManager.findLastVisibleItemPosition());
            } catch (Exception e) {
              logError(e);
            }
          }

          @Override
          public void onVisibleItemsChanged() {
            try {
              // Collections.max throws NoSuchElementException on an empty set of visible
              // positions; the catch logs it and nothing is reported.
              notifyViewed(Collections.max(scrollListener.getVisiblePositions()));
            } catch (Exception e) {
              logError(e);
            }
          }

          @Override
          public void onScrollDown() {

          }
        };

    actionsRecyclerView.addOnScrollListener(
        scrollListener);

    // Both view models are scoped to this fragment, not to the activity, so their data is not
    // shared with other screens.
    actionListViewModel =
        ViewModelProviders.of(this).get(ContentViewModel2.class);

    contentViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
    populateActions();
    refreshAdapter();
    observeLoading();
    observeSurveyLoading();
    observeErrors();
    observeDetails();
    observeShares();
  }

  /**
   * Handles results of feed actions on a social row. 1 copies the like state, 5 removes the row, 6
   * flags the post and 14 updates the translated text. Rows that change in place are redrawn with
   * the item as payload; removal notifies on its own.
   */
  @Override
  public void onAction(int position, int action, BaseModel<SocialFeedDataModel> data) {
    try {
      if (action == 1) {
        updateSocialFeedItem(position, data);
        notificationAdapter.notifyItemChanged(position, campaignItems.get(position));
      } else if (action == 5) {
        removeSocialFeedItem(position, data);
      } else if (action == 6) {
        flagPost(position, data);
        notificationAdapter.notifyItemChanged(position, campaignItems.get(position));
      } else if (action == 14) {
        updateVideoState(position, data);
        notificationAdapter.notifyItemChanged(position, campaignItems.get(position));
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  /** A like on a social post row: the post is locked while the request runs (as in the feeds). */
  @Override
  public void onLike(int position, int action, boolean liked, boolean pinned) {
    // Only action 1 is handled. The post object in the row is changed in place and redrawn with
    // the item as payload, so the row must hold a social post or the logged exception ends the
    // call.
    if (action == 1) {
      try {
        campaignItems.get(position).getSocialFeed().setLiked(liked);
        campaignItems.get(position).getSocialFeed().setLocked(true);
        campaignItems.get(position).getSocialFeed().setPinned(pinned);
        notificationAdapter.notifyItemChanged(position, campaignItems.get(position));
      } catch (Exception e) {
        logError(e);
      }
    }
  }

  /**
   * Sends every Throwable from the notification view model to the inherited handleError, for as
   * long as this fragment's lifecycle is active.
   */
  public final void observeErrors() {
    viewModel.getErrors().observe(
        this,
        new Observer<Throwable>() {
          @Override
          public void onChanged(Throwable throwable) {
            handleError(throwable);
          }
        }
    );
  }

  /**
   * When share text arrives, a campaign-row share writes the text into the row's model before
   * handing that model to SessionManager: draft text for social, reward text for content, footer
   * text for survey. A single-content share instead sends the title and text joined by one space,
   * so title X and text Y gives "X Y", and logs a content-share event with the content id.
   */
  public final void observeShares() {
    actionListViewModel.getExternalShare().observe(
        this, new Observer<ExternalShare>() {
          @Override
          public void onChanged(ExternalShare externalShare) {
            try {

              if (shareRequested) {

                if (campaignItems.get(sharePosition).getType().equalsIgnoreCase("social")) {
                  campaignItems.get(sharePosition).getSocialFeed().setDraftText(externalShare.getShareText());
                  SessionManager.shareExternally(getActivity(), campaignItems.get(sharePosition).getSocialFeed());
                } else if (campaignItems.get(sharePosition).getType().equalsIgnoreCase("content")) {
                  campaignItems.get(sharePosition).getContent().setRewardText(externalShare.getShareText());
                  SessionManager.shareExternally(getActivity(), campaignItems.get(sharePosition).getContent());
                } else if (campaignItems.get(sharePosition).getType().equalsIgnoreCase("survey")) {
                  campaignItems.get(sharePosition).getSurvey().setFooterText(externalShare.getShareText());
                  SessionManager.shareExternally(getActivity(), campaignItems.get(sharePosition).getSurvey());
                }
              } else {
                SessionManager.shareText(
                    getActivity(),
                    selectedContent.getTitle() + " " + externalShare.getShareText()
                );
                contentViewModel.trackEvent(String.valueOf(selectedContent.getId()), "content-share");
              }

            } catch (Exception e) {
              logError(e);
            }
          }
        }
    );
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Each emission is one more page, which is appended, not swapped in. The footer is removed first
   * so it does not stay between the old and new rows, and is added back only when the view model
   * says more pages remain.
   */
  public final void observeDetails() {
    viewModel.getNotificationDetails().observe(
        this,
        new Observer<NotificationDetails>() {
          @Override
          public void onChanged(NotificationDetails details) {
            try {
              hideEmptyState();
              notificationAdapter.removeLoadingFooter();
              campaignItems.addAll(details.getItems());
              if (viewModel.isHasMore()) {
                notificationAdapter.addLoadingFooter();
              }
              notificationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
              logError(e);
            }
          }
        }
    );
  }

  /**
   * Watches only the circular states of the content view model, pairing applyStatusBarColor on
   * start with refreshTheme on completion; other states are ignored.
   */
  public final void observeSurveyLoading() {
    actionListViewModel.getLoadingState().observe(
        this, new Observer<LoadingState>() {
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
              }
            }
          }
        }
    );
  }
  /**
   * Plain loading toggles the loader, while the survey and circular states pair
   * applyStatusBarColor with refreshTheme. A null state or any state not listed here is ignored.
   */
  public final void observeLoading() {
    viewModel.getLoadingStates().observe(
        this,
        new Observer<LoadingState>() {
          @Override
          public void onChanged(LoadingState loadingState) {
            if (loadingState != null) {
              switch (loadingState) {
                case LOADING:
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
                case CIRCULAR_LOADING:
                  applyStatusBarColor();
                  break;
                case CIRCULAR_LOADING_COMPLETED:
                  refreshTheme();
                  break;
              }
            }
          }
        }
    );
  }

  /**
   * Swaps the row's content in place and redraws it. The broadcast with action 9 then lets other
   * screens, and this fragment's own receiver, copy the like, view and liked-user state.
   */
  public void replaceItem(int position, Content content) throws Exception {
    campaignItems.get(position).setContent(content);
    notificationAdapter.notifyItemChanged(position);
    broadcastContentUpdate(content, 9);
  }

  /**
   * Applies content changes sent by other screens. Actions: 9 copies like, view and liked-user
   * state; 14 marks viewed; 15 sets the comment count from the extras; 16 copies the RSVP fields.
   * Matching is by content id and stops at the first match. Both stages run on the main thread, so
   * the list is changed and redrawn there. For example, action 15 with id 42 and count 3 on a list
   * whose row 2 holds content 42 sets the count to 3 and redraws row 2.
   */
  public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // This is a one-element array so the action can hand the matched index to the
      // observer. It keeps -1 when nothing matches.
      final int[] position = new int[]{-1};
      final int action = intent.getIntExtra("extra_content_action", -1);
      final int contentId = intent.getIntExtra("extra_content_id", -1);
      final int commentCount = intent.getIntExtra("extra_content_comment_count", -1);
      Completable.fromAction(new Action() {
        @Override
        public void run() throws Exception {
          // Failures inside the matching step are caught here, so onComplete still runs, and with
          // position still -1 it redraws nothing.
          try {
            if (action == 9) {
              if (campaignItems != null && !campaignItems.isEmpty()) {
                final Content content =
                    intent.getParcelableExtra("extra_content_item");
                if (content != null) {
                  for (int i = 0; i < campaignItems.size(); i++) {
                    if (
                        campaignItems.get(i) != null
                            &&
                            campaignItems.get(i).getContent() != null
                            &&
                            content.getId() == campaignItems.get(i).getContent().getId()
                    ) {
                      position[0] = i;
                      campaignItems.get(i).getContent().setLiked(content.isLiked());
                      campaignItems.get(i).getContent().setLikeCount(content.getLikeCount());
                      campaignItems.get(i).getContent().setViewed(content.isViewed());
                      campaignItems.get(i).getContent().setLikedUsers(content.getLikedUsers());
                      campaignItems.get(i).getContent().refresh();
                      break;
                    }
                  }
                }
              }
            } else if (action == 14) {
              if (campaignItems != null && !campaignItems.isEmpty()) {
                final Content content =
                    intent.getParcelableExtra("extra_content_item");
                if (content != null) {
                  for (int i = 0; i < campaignItems.size(); i++) {
                    if (campaignItems.get(i) != null
                            && campaignItems.get(i).getContent() != null
                            && content.getId() == (campaignItems.get(i).getContent().getId())) {
                      position[0] = i;
                      campaignItems.get(i).getContent().setViewed(true);
                      break;
                    }
                  }
                }
              }
            } else if (action == 15) {
              if (campaignItems != null && !campaignItems.isEmpty()) {
                for (int i = 0; i < campaignItems.size(); i++) {
                  if (
                      campaignItems.get(i) != null
                          &&
                          campaignItems.get(i).getContent() != null
                          &&
                          contentId == campaignItems.get(i).getContent().getId()
                  ) {
                    campaignItems.get(i).getContent().setCommentCount(commentCount);
                    position[0] = i;
                    break;
                  }
                }
              }
            } else if (action == 16) {
              if (campaignItems != null && !campaignItems.isEmpty()) {
                final Content content =
                    intent.getParcelableExtra("extra_content_item");
                for (int i = 0; i < campaignItems.size(); i++) {
                  if (
                      campaignItems.get(i) != null
                          &&
                          campaignItems.get(i).getContent() != null
                          &&
                          content != null
                          &&
                          content.getId() == campaignItems.get(i).getContent().getId()
                  ) {
                    position[0] = i;
                    campaignItems.get(i).getContent().setRsvpStatus(content.getRsvpStatus());
                    campaignItems.get(i).getContent().setRsvpCount(content.getRsvpCount());
                    break;
                  }
                }
              }
            }
          } catch (Exception e) {
            logError(e);
          }
        }
      })
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onComplete() {
                  try {
                    if (action == 9) {
                      // -1 is the value for no match, so only a matched row is redrawn here.
                      if (position[0] >= 0) {
                        notificationAdapter.notifyItemChanged(position[0], campaignItems.get(position[0]));
                      }
                    } else if (
                        action == 15
                            || action == 16
                            || action == 14
                    ) {
                      if (position[0] >= 0) {
                        notificationAdapter.notifyItemChanged(
                            position[0],
                            campaignItems.get(position[0])
                        );
                      }
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }


                @Override
                public void onError(Throwable e) {
                  logError(e);
                }
              }
          );

    }
  };

  /**
   * Applies comment updates: the id from the intent is compared with both content ids and social
   * post ids. A content match stops the search, while social posts with that id are all updated. A
   * missing count becomes 0. Because no single position is kept, the whole list is redrawn when
   * the step completes.
   */
  public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {

      Completable.fromAction(new Action() {
        @Override
        public void run() throws Exception {
          try {
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int commentCount = intent.getIntExtra("extra_comment_count", 0);
            final ArrayList comments = intent.getParcelableArrayListExtra(
                "extra_comment_list");
            if (campaignItems != null && !campaignItems.isEmpty()) {
              for (NotificationCampaignItem item : campaignItems) {
                if (item != null && item.getContent() != null && contentId == item.getContent().getId()) {
                  item.getContent().setCommentCount(commentCount);
                  item.getContent().setComments(comments);
                  item.getContent().refresh();
                  break;
                }

                if (item != null && item.getSocialFeed() != null
                    && contentId == item.getSocialFeed().getPostId()) {
                  item.getSocialFeed().setCommentCount(commentCount);
                  item.getSocialFeed().setComments(comments);
                  item.getSocialFeed().refresh();
                }
              }
            }
          } catch (Exception e) {
            logError(e);
          }
        }
      })
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onComplete() {
                  notificationAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                  logError(e);
                }
              }
          );

    }
  };

  /**
   * Keeps social rows in step with post changes. Actions 1, 6, 11 and 12 replace the row's post
   * with the broadcast object and rebuild its spanned text. Action 5 removes the row. Matching is
   * by post id, and only the first match is changed.
   */
  public BroadcastReceiver socialFeedUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final int action = intent.getIntExtra("extra_social_feed_action", -1);
      final int feedId = intent.getIntExtra("extra_social_feed_id", -1);
      final int[] position = new int[]{-1};
      Completable.fromAction(new Action() {
        @Override
        public void run() throws Exception {
          // This step has no try block of its own, so an exception here goes to onError, which
          // does nothing, and no row is redrawn.
          if (action == 1 || action == 6
              || action == 11 || action == 12) {

            if (campaignItems != null && !campaignItems.isEmpty()) {
              final SocialFeedDataModel socialFeed = intent.getParcelableExtra("extra_social_feed");

              for (int i = 0; i < campaignItems.size(); i++) {

                if (campaignItems.get(i) != null && campaignItems.get(i).getSocialFeed() != null
                    && socialFeed != null
                    && feedId == campaignItems.get(i).getSocialFeed().getPostId()) {

                  position[0] = i;
                  campaignItems.get(i).setSocialFeed(socialFeed);
                  campaignItems.get(i).getSocialFeed().buildRawSpannedText(getActivity(), true);
                  break;
                }
              }
            }
          } else if (action == 5) {

            for (int i = 0; i < campaignItems.size(); i++) {
              if (campaignItems.get(i) != null && campaignItems.get(i).getSocialFeed() != null && feedId == campaignItems.get(i).getSocialFeed().getPostId()) {
                position[0] = i;
                campaignItems.remove(campaignItems.get(i));
                break;
              }
            }
          }
        }
      })
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onComplete() {
                  try {
                    if (action == 1 || action == 6
                        || action == 11 || action == 12) {
                      // -1 marks no match, so only a matched row gets a refresh.
                      if (position[0] >= 0) {
                        // Action 1 redraws with the item as payload, while the other update
                        // actions redraw the row without one.
                        if (action == 1) {
                          notificationAdapter.notifyItemChanged(
                              position[0],
                              campaignItems.get(position[0])
                          );
                        } else {
                          notificationAdapter.notifyItemChanged(position[0]);
                        }
                      }
                    } else if (action == 5) {
                      // For removal, position[0] stays -1 if no item matched, and the adapter is
                      // then not told of any removal.
                      if (position[0] >= 0) {
                        notificationAdapter.notifyItemRemoved(position[0]);
                      }
                    }
                  } catch (Exception e) {
                    logError(e);
                  }
                }

                @Override
                public void onError(Throwable e) {
                }
              }
          );

    }
  };

  /**
   * Acts only when the response reports success. The broadcast goes first because the post is read
   * from the row before removal; reading it afterwards would return the next row's post.
   * LocalBroadcastManager delivers sendBroadcast later on the main thread, so when this fragment's
   * own receiver runs the post is already gone and position stays -1.
   */
  public final void removeSocialFeedItem(int position, BaseModel<SocialFeedDataModel> data) throws Exception{
    try {
      if (data.isSuccess()) {
        broadcastSocialFeedUpdate(campaignItems.get(position).getSocialFeed(), 5);
        campaignItems.remove(position);
        notificationAdapter.notifyItemRemoved(position);
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  @Override
  public void onArScanClicked(ARScan scan) {
    ScanLauncher.launchArScan(this);
  }

  /**
   * On success, tells other screens with action 6, marks the row's post as flagged and shows a
   * toast; the caller then redraws the row.
   */
  public final void flagPost(int position, BaseModel<SocialFeedDataModel> data) throws Exception {
    try {
      if (data.isSuccess()) {
        broadcastSocialFeedUpdate(campaignItems.get(position).getSocialFeed(), 6);
        campaignItems.get(position).getSocialFeed().setFlagged(true);
        Toast.makeText(getActivity(), getString(StringResourceIds.post_flagged), Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      logError(e);
    }

  }

  /**
   * Opens the survey submission screen with the model under the survey_details key.
   */
  @Override
  public void onSubmission(InteractionDetailsModel data) {
    ArrayList<Pair<View, String>> transitions = new ArrayList<>();
    Bundle bundle = new Bundle();
    bundle.putParcelable("survey_details", data);
    navigator.addFragment(
        SurveyFragment.newInstance(bundle),
        transitions
    );
  }

  /**
   * Copies like count, liked flag and like visibility from the response into the post already in
   * the row, unpins it and locks it. The liked-user list is replaced only when the response
   * carries a non-empty one; otherwise the old list stays. A null response body throws inside the
   * try and is only logged. The result is broadcast with action 1.
   */
  public final void updateSocialFeedItem(int position, BaseModel<SocialFeedDataModel> data) throws Exception {
    try {
      final SocialFeedDataModel post = data.getData();
      campaignItems.get(position).getSocialFeed().setLikeCount(post.getLikeCount());
      campaignItems.get(position).getSocialFeed().setLiked(post.isLiked());
      campaignItems.get(position).getSocialFeed().setLikeVisibility(post.getLikeVisibility());
      campaignItems.get(position).getSocialFeed().setPinned(false);
      campaignItems.get(position).getSocialFeed().setLocked(true);
      if (post.getLikedUsers() != null && !post.getLikedUsers().isEmpty()) {
        if (campaignItems.get(position).getSocialFeed().getLikedUsers() != null) {
          campaignItems.get(position).getSocialFeed().getLikedUsers().clear();
        } else {
          campaignItems.get(position).getSocialFeed().setLikedUsers(new ArrayList<>());
        }
        campaignItems.get(position).getSocialFeed().getLikedUsers().addAll(post.getLikedUsers());
      }

      broadcastSocialFeedUpdate(campaignItems.get(position).getSocialFeed(), 1);
    } catch (Exception e) {
      logError(e);
    }
  }

  /**
   * Collapses the row when there is no response data. It expands only when the response is
   * expanded and carries non-empty translated text, which is stored and built into spanned text
   * first. In every other case the row collapses.
   */
  public final void updateVideoState(int position, BaseModel<SocialFeedDataModel> data) {
    try {
      if (data == null || data.getData() == null) {
        campaignItems.get(position).getSocialFeed().setExpanded(false);
        return;
      }
      if (data.getData().isExpanded() && !TextUtils.isEmpty(data.getData().getTranslatedText())) {
        campaignItems.get(position).getSocialFeed().setTranslatedText(data.getData().getTranslatedText());
        campaignItems.get(position).getSocialFeed().buildTranslatedSpannedText(getActivity(), true);
        campaignItems.get(position).getSocialFeed().setExpanded(true);
      } else {
        campaignItems.get(position).getSocialFeed().setExpanded(false);
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  /**
   * Builds the intent that socialFeedUpdateReceiver and other listeners on this action read. If
   * broadcastManager is still null because setupViews never ran, the resulting exception is
   * logged.
   */
  public final void broadcastSocialFeedUpdate(SocialFeedDataModel feed, int action) {
    try {
      final Intent intent = new Intent("social_feed_object_update_action");
      intent.putExtra("extra_social_feed", feed);
      intent.putExtra("extra_social_feed_id", feed.getPostId());
      intent.putExtra("extra_social_feed_action", action);
      broadcastManager.sendBroadcast(intent);
    } catch (Exception e) {
      logError(e);
    }
  }

  /**
   * No content id extra is set, so receivers match on the id of the content item; for actions that
   * read only the id extra, such as 15, the id would be -1.
   */
  public final void broadcastContentUpdate(Content content, int action) {
    try {
      final Intent intent = new Intent("content_object_update_action");
      intent.putExtra("extra_content_item", content);
      intent.putExtra("extra_content_action", action);
      broadcastManager.sendBroadcast(intent);
    } catch (Exception e) {
      logError(e);
    }
  }

  @Override
  public void onWeblinkClicked(Weblink menuToOpen) {
    try {
      SessionManager.openWeblink(
          getContext(),
          menuToOpen.getUrl(),
          menuToOpen.getTitle(),
          false,
          menuToOpen.getSource()
      );
    } catch (Exception e) {
      // Log error
      Utilities.Log(e);
    }
  }

  /**
   * Reports each newly seen range of items once. For example, last visible 4 sets
   * lastLoadedPosition to 5; with lastRequestedPosition 0 and at least five items, items 0 to 4
   * are tracked and lastRequestedPosition becomes 5. A later call with last visible 3 gives 4,
   * which is not past 5, so nothing is sent.
   */
  public final void notifyViewed(int endVisibleItemPosition) throws Exception {
    lastLoadedPosition = endVisibleItemPosition + 1;
    // The size check keeps the subList end in range; a position past the end of campaignItems
    // reports nothing, and the range waits until a later call where it fits.
    if (
        campaignItems.size() >= lastLoadedPosition
            &&
            lastRequestedPosition < lastLoadedPosition
    ) {
      List<NotificationCampaignItem> list =
          campaignItems.subList(
              lastRequestedPosition,
              lastLoadedPosition
          );
      lastRequestedPosition = lastLoadedPosition;
      contentViewModel.trackViewedItems(
          list,
          AppActivityType.NOTIFICATION.getValue(),
          ""
      );
    }
  }

  /**
   * Opens the survey summary screen with the model under the survey_details key.
   */
  @Override
  public void onSummary(InteractionDetailsModel data) {
    ArrayList<Pair<View, String>> transitions = new ArrayList<>();
    Bundle bundle = new Bundle();
    bundle.putParcelable("survey_details", data);
    navigator.addFragment(
        SummaryFragment.newInstance(bundle),
        transitions
    );
  }

  /**
   * Opens the referral code screen; the clicked referral itself is not passed on.
   */
  @Override
  public void onReferralClicked(AppReferral referral) {
    ArrayList<Pair<View, String>> transitions = new ArrayList<>();
    navigator.addFragment(
        ReferralCodeFragment.newInstance(),
        transitions
    );
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  /**
   * This empty override and the ones around it satisfy the base class and listener contracts;
   * these events are ignored on this screen.
   */
  @Override
  public void onSocketConnected() throws Exception {

  }

  @Override
  public void onSocketDisconnected() throws Exception {

  }

  @Override
  public void onMediaProgress(int totalMediaItem, int completed, boolean b, boolean centerCrop) {

  }

  @Override
  public void retry() {

  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onThemeUpdated() {

  }
}
