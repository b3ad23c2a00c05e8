/*
 * Shows one content item in full and keeps it in step with actions taken on it. A newInstance
 * variant stores an id and type, a parcelled Content, or deep-link data in the arguments, and
 * onCreate reads them back into fields. onCreateView calls initViews, which finds the views,
 * registers two local broadcast receivers, binds any argument content at once, attaches the
 * LiveData observers and then calls loadContent. Observers replace or patch detailContent and
 * rebind the affected views. Taps on like, RSVP, flag and share become view-model requests whose
 * results return through those observers, and some are re-broadcast under
 * "content_object_update_action". The receivers are registered in initViews and removed in
 * onDestroyView, so that pairing must be kept.
 */
package app.contentlist;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsViewModel;
import callbacks.ContentBinder;
import jp.wasabeef.blurry.Blurry;
import app.torbefen.ClaimedRewardDetailFragment;
import app.torbefen.TangoRewardFragment;
import app.content2.ContentAttachmentAdapter;
import app.content2.MediaGridAdapter;
import app.content2.RecognizedUserAdapter2;
import app.content3.ContentViewModel2;
import app.dialogs.FlagDialog;
import app.dialogs.ShareDialogFragment;
import images.BitmapUtils;
import app.util.ImageLoader;
import app.util.ClickListenerWrapper;
import preferences.AppPreferences;
import report.ReportTarget;
import core.R;
import app.res.SessionManager;
import transition.ElementPair;
import anniversary.ProfileFragment;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.activities.SingleFullImageActivity;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.CalendarHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail screen backed by ContentViewModel2, the class getViewModelClass hands to the base
 * fragment. It also serves as the flag-dialog, share-dialog, recognized-user and ContentBinder
 * callback target. Most handlers read detailContent, so they assume an item has been bound before
 * the user can reach them.
 */
public class ContentDetailFragment extends BaseFragment2<ContentViewModel2> implements FlagDialog.FlagListener, ShareDialogFragment.ShareDialogListener, RecognizedUserAdapter2.OnUserClickListener, ContentBinder {


    public Toolbar toolbar;
    public TextView dateView;
    public TextView commentCountView;
    public ImageView shareIcon;
    public RelativeLayout mediaLayout;
    public RelativeLayout shareLayout;
    public RelativeLayout userDetailsLayout;
    public RelativeLayout rewardLayout;
    public RecyclerView mediaRecyclerView;
    /**
     * Read from "extra_content_id" in onCreate. Bundle.getInt returns 0 when the key is absent, so
     * loadContent's -1 guard only trips when -1 is passed in explicitly.
     */
    public int contentId;
    public ImageView smallImageView;
    /**
     * The item every action works on. It starts as argumentContent when one was passed, and each
     * content emitted by the view model replaces it. It stays null until one of those happens,
     * which is why the receivers and shouldShowToast check it.
     */
    public Content detailContent;
    public TextView attendeesView;
    public RelativeLayout eventLayout;
    public RelativeLayout attendeesLayout;
    public AnalyticsViewModel analyticsViewModel;
    /**
     * Chooses how observeShare uses the fetched share text. recognizeContent sets it to true and
     * unrecognizeContent sets it to false, each just before requesting the text.
     */
    public boolean isRecognizeFlagged;


    /**
     * Registered in initViews for "action_comment_update". It only patches the count when an item
     * is already bound, then redraws the comment count view.
     */
    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra yields 0, and bindCommentCount then hides the count view instead
                // of showing "0".
                int commentCount = intent.getIntExtra("extra_comment_count", 0);
                if (detailContent != null) {
                    detailContent.setCommentCount(commentCount);
                    detailContent.refresh();
                    bindCommentCount(detailContent);
                }

            } catch (Exception e) {
                logError(e);
            }
        }
    };
    public RecyclerView attachmentRecyclerView;
    public ProgressBar progressBar;
    public CollapsingToolbarLayout collapsingToolbar;

    /**
     * The last object passed to bindContent or bindContentPartial. The media click handlers and
     * loadContent's origin parameters read it, while user actions read detailContent. After a bind
     * both point to the same item.
     */
    public Content currentContent;
    public View dividerView;
    public RelativeLayout commentLayout;

    public LocalBroadcastManager localBroadcastManager;
    /**
     * Listens on the same action that sendContentUpdate broadcasts, so this fragment also receives
     * the like updates it sends itself.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Defaults to -1 when the extra is missing, which matches no handled action.
            final int action = intent.getIntExtra("extra_content_action", -1);
            // The field copy runs on an io thread through Completable.fromAction. observeOn moves
            // onComplete to the main thread, where views may be touched.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // Only action 9, the code observeContentUpdate sends after a like result,
                        // is applied. Code 16 from the attendee observer arrives here too and is
                        // ignored.
                        if (action == 9 && detailContent != null) {
                            Content content = intent.getParcelableExtra("extra_content_item");
                            // The id check keeps broadcasts about other items from overwriting
                            // this one.
                            if (content != null && content.getId() == detailContent.getId()) {
                                detailContent.setLiked(content.isLiked());
                                detailContent.setLikeCount(content.getLikeCount());
                                detailContent.setViewed(content.isViewed());
                                detailContent.setLikedUsers(content.getLikedUsers());
                                detailContent.refresh();
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                // For action 9 this redraws from detailContent whether or not the
                                // id check copied anything. When nothing was copied, the redraw
                                // repeats the current state.
                                if (action == 9) {
                                    loadLikeSummary(detailContent);
                                    bindLikeButton(detailContent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            logError(throwable);
                        }
                    });
        }
    };

    /**
     * Both like drawables are loaded once in initViews, and bindLikeButton swaps between them by
     * like state.
     */
    public Drawable likedDrawable;
    public Drawable likeDrawable;
    /**
     * Taken from "CONTENT_TYPE", or replaced by the deep link's content type in onCreate. It is
     * the first argument of every submitRequest call.
     */
    public int contentType;
    /**
     * Set only when the deep-link key exists in the arguments. When true, loadContent ignores
     * contentId and uses deepLinkData.
     */
    public boolean isFromDeepLink;
    public DeepLinkData deepLinkData;
    public Content argumentContent;
    /**
     * The menu_about item, which opens the flag dialog. onCreateOptionsMenu decides its
     * visibility, and observeErrors hides it.
     */
    public MenuItem aboutMenuItem;
    public RelativeLayout videoLayout;
    public ListAspectRatioImageViewWithFixedWidth contentImageView;
    public ImageView playIcon;
    public ImageView smallPlayIcon;
    public ImageView videoIcon;
    public RelativeLayout userNameLayout;
    public TextView nameView;
    public UserProfileImageView userImageView;
    public ImageView calendarIcon;
    public TextView eventDateView;
    public TextView eventAddressView;
    public TextView rsvpYesView;
    public TextView rsvpNoView;
    public TextView rsvpMaybeView;
    public RelativeLayout rsvpLayout;
    public TextView priceView;
    public RelativeLayout likeLayout;
    public ImageView likeIcon;

    public WebView webView;
    public TextView postedByView;
    public TextView captionView;
    public RelativeLayout likeSummaryLayout;
    public TextView likeSummaryView;


    /**
     * Arguments carry only the id and type, so the screen stays unbound until the request made in
     * loadContent returns.
     */
    public static ContentDetailFragment newInstance(int contentId, int type) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_content_id", contentId);
        args.putInt("CONTENT_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also parcels the item itself, so initViews can bind it through bindContentPartial before the
     * network result arrives. The argument must be non-null, because its id and type are read
     * here.
     */
    public static ContentDetailFragment newInstance(Content content) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_content_id", content.getId());
        args.putInt("CONTENT_TYPE", content.getType());
        args.putParcelable("extra_content", content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No id or type keys are stored. onCreate takes contentType from the deep-link data, and
     * loadContent takes the id and parameters from it too.
     */
    public static ContentDetailFragment newInstance(DeepLinkData data) throws Exception {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_deep_link_data", data);
        args.putBoolean("is_from_deep_link", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the chosen reason for the bound item. The outcome comes back through
     * observeFlagResult. Failures, including a null detailContent, are printed and not rethrown.
     */
    @Override
    public void onFlagSubmitted(String reason) throws Exception {
        try {
            viewModel.flagContent(detailContent.getId(), reason, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles an RSVP result by copying the status and count onto detailContent. It then redraws
     * the attendee block and button highlight and broadcasts the item with action code 16.
     */
    public final void observeAttendees() {
        viewModel.getAttendee().observe(getViewLifecycleOwner(), new Observer<Attendee>() {
            @Override
            public void onChanged(@Nullable Attendee attendee) {
                try {
                    detailContent.setRsvpStatus(attendee.getStatus());
                    detailContent.setRsvpCount(attendee.getRsvpCount());
                    bindAttendees(detailContent);
                    selectRsvpOption(detailContent.getRsvpStatus());
                    sendContentUpdate(detailContent, 16);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }


    /**
     * Each emitted item becomes detailContent and is bound in full, including the HTML body that
     * bindContentPartial skips.
     */
    public final void observeContent() throws Exception {
        viewModel.getContent().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(@Nullable final Content content) {
                try {
                    refreshDashboard();
                    hideEmptyState();
                    detailContent = content;
                    // detailContent is assigned before the menu is invalidated, so the rebuilt
                    // menu judges the about item against the new item. For example, the item is
                    // hidden when its creator is the current user.
                    getActivity().invalidateOptionsMenu();
                    bindContent(content);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public Class<ContentViewModel2> getViewModelClass() {
        return ContentViewModel2.class;
    }

    /**
     * After the success toast, the item's flagged state is copied over. The next tap on the about
     * item then shows the already-flagged toast instead of a second dialog.
     */
    public final void observeFlagResult() throws Exception {
        viewModel.getFlagResult().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(@Nullable Content content) {
                try {
                    Toast.makeText(getActivity(), requireContext().getResources().getString(R.string.success_flag_post), Toast.LENGTH_SHORT).show();
                    detailContent.setFlagged(content.isFlagged());
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }


    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * Applies a like result to detailContent and redraws the like button and summary.
     */
    public final void observeContentUpdate() throws Exception {
        viewModel.getLikeResult().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(@Nullable Content content) {
                try {
                    detailContent.setLiked(content.isLiked());
                    detailContent.setLikeCount(content.getLikeCount());
                    detailContent.setViewed(content.isViewed());
                    detailContent.setFlagged(content.isFlagged());
                    detailContent.setLikedUsers(content.getLikedUsers());
                    // Clearing the pinned state ends the pending-like phase that onClick started.
                    // onClick then accepts like taps again, and loadLikeSummary stops projecting a
                    // toggled state.
                    detailContent.setPinned(false);

                    detailContent.refresh();
                    bindLikeButton(detailContent);
                    loadLikeSummary(detailContent);
                    // Code 9 is the one contentUpdateReceiver acts on, so this fragment's own
                    // receiver copies the same values back and redraws once more.
                    sendContentUpdate(detailContent, 9);


                } catch (Exception e) {
                    logError(e);
                }

            }
        });
    }


    /**
     * Errors hide the about item. If no item is bound at all, the toolbar is painted solid because
     * no image sits behind it. handleError then runs.
     */
    public final void observeErrors() throws Exception {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                if (aboutMenuItem != null)
                    aboutMenuItem.setVisible(false);
                // shouldShowToast returns false only when neither argument content nor loaded
                // content exists.
                if (!shouldShowToast())
                    toolbar.setBackgroundColor(getToolbarBgColor());
                handleError(throwable);
            }
        });
    }

    /**
     * Runs when the share text arrives. For a recognize share, the text becomes the item's reward
     * text and the whole item is shared. Otherwise the title plus the text is shared as plain text
     * and a "content-share" event is logged.
     */
    public final void observeShare() {
        viewModel.getExternalShare().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(@Nullable ExternalShare externalShare) {
                try {
                    if (isRecognizeFlagged) {
                        detailContent.setRewardText(externalShare.getText());
                        SessionManager.shareContent(getActivity(), detailContent);
                    } else {
                        SessionManager.shareText(getActivity(), detailContent.getTitle() + " " + externalShare.getText());
                        analyticsViewModel.trackEvent(String.valueOf(detailContent.getId()), "content-share");
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * With exactly one medium, a video plays directly and an image opens the drag-to-dismiss
     * viewer. With two or more, the viewer opens at the tapped position. A null or empty list does
     * nothing.
     */
    @Override
    public void onMediaClick(int position, View view) {
        try {
            if (currentContent.getMedia() != null && currentContent.getMedia().size() == 1) {
                if (currentContent.getMedia().get(0).isVideo()) {
                    VideoPlayerActivity.start(getActivity(), currentContent.getMedia().get(0).getVideoUrl());
                } else {
                    // Each media entry is copied into a MediaData with id and URL. The video URL
                    // is added only for video entries.
                    ArrayList<com.cybenex.socialfeed.models.MediaData> mediaData = new ArrayList<>();
                    for (int index = 0; index < currentContent.getMedia().size(); index++) {
                        com.cybenex.socialfeed.models.MediaData media = new com.cybenex.socialfeed.models.MediaData();
                        media.setId(currentContent.getMedia().get(index).getId());
                        media.setUrl(currentContent.getMedia().get(index).getUrl());
                        if (currentContent.getMedia().get(index).isVideo()) {
                            media.setVideo(true);
                            media.setVideoUrl(currentContent.getMedia().get(index).getVideoUrl());
                        }
                        mediaData.add(media);
                    }
                    DragToDismissActivity.start(getActivity(), mediaData, currentContent.getId(), position, view);

                }

            } else if (currentContent.getMedia() != null && !currentContent.getMedia().isEmpty()) {
                ArrayList<com.cybenex.socialfeed.models.MediaData> mediaData = new ArrayList<>();
                for (int index = 0; index < currentContent.getMedia().size(); index++) {
                    com.cybenex.socialfeed.models.MediaData media = new com.cybenex.socialfeed.models.MediaData();
                    media.setId(currentContent.getMedia().get(index).getId());
                    media.setUrl(currentContent.getMedia().get(index).getUrl());
                    if (currentContent.getMedia().get(index).isVideo()) {
                        media.setVideo(true);
                        media.setVideoUrl(currentContent.getMedia().get(index).getVideoUrl());
                    }
                    mediaData.add(media);
                }
                DragToDismissActivity.start(getActivity(), mediaData, currentContent.getId(), position, view);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Forwards every loading-state change to handleLoadingState. A failure there, including a null
     * state, is logged.
     */
    public final void observeLoadingState() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(@Nullable LoadingState loadingState) {
                try {
                    handleLoadingState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Four cases. Both external and internal sharing allowed opens the share dialog with this
     * fragment as listener. External only calls unrecognizeContent. Internal only calls
     * recognizeContent. Neither does nothing, matching bindShareButton, which hides the button
     * then.
     */
    public final void handleShareAction() throws Exception {
        if (detailContent.isCanShareExternally() && SessionManager.isShareAllowed(requireContext())) {

            ShareDialogFragment fragment = ShareDialogFragment.newInstance();
            fragment.show(getActivity().getSupportFragmentManager(), ShareDialogFragment.class.getName());
            fragment.setListener(this);

        } else if (detailContent.isCanShareExternally()) {
            unrecognizeContent();
        } else if (SessionManager.isShareAllowed(requireContext())) {
            recognizeContent();
        }
    }

    /**
     * Handles image taps inside the web view. URLs whose file extension is png, jpg, jpeg or gif
     * open the drag-to-dismiss viewer with id and position -1. Any other non-empty URL goes to
     * SessionManager.openDocument. The extension test ignores case, so "JPG" matches.
     */
    public final void openUrl(String url) throws Exception {
        try {
            if (!TextUtils.isEmpty(url)) {
                String fileExtension = (Utilities.getFileExtension(Utilities.getFileUrl(url)));
                if (fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("gif")) {
                    try {
                        ArrayList<com.cybenex.socialfeed.models.MediaData> data = new ArrayList<>();
                        com.cybenex.socialfeed.models.MediaData singleData = new com.cybenex.socialfeed.models.MediaData();
                        singleData.setId(-1);
                        singleData.setUrl(url);
                        data.add(singleData);
                        DragToDismissActivity.start(getActivity(), data, -1, -1, webView, false);

                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                } else {
                    SessionManager.openDocument(requireContext(), url, "", false, false);
                }
            } else {
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once any item is available, either from the arguments or loaded. retry and
     * observeErrors use it to tell an empty screen from a filled one.
     */
    @Override
    public boolean shouldShowToast() {
        if (argumentContent != null) {
            return true;
        } else if (detailContent != null) {
            return true;
        }
        return false;
    }

    /**
     * Sends the item with an action code as a local broadcast on "content_object_update_action".
     * Send failures are logged and do not interrupt the caller.
     */
    public final void sendContentUpdate(Content content, int action) {
        try {
            Intent contentIntent = new Intent("content_object_update_action");
            contentIntent.putExtra("extra_content_item", content);
            contentIntent.putExtra("extra_content_action", action);
            localBroadcastManager.sendBroadcast(contentIntent);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The media grid is shown and built only for a non-empty media list. Otherwise it is hidden,
     * so an item without media clears a grid left from an earlier bind.
     */
    public final void updateMediaVisibility(Content content) throws Exception {
        if (content.getMedia() != null && !content.getMedia().isEmpty()) {
            mediaRecyclerView.setVisibility(View.VISIBLE);
            setupMediaGrid(content);

        } else {
            mediaRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the toolbar the activity's action bar with an empty title and a back arrow. Both
     * navigation taps and the home item end in onBackPressed. It needs toolbar and
     * collapsingToolbar already found, which initViews does just before the call.
     */
    public final void setupToolbar() throws Exception {
        try {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_arrow_shadow));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            // The scrims take the toolbar colour, so a collapsed header matches the toolbar
            // painted elsewhere with getToolbarBgColor.
            collapsingToolbar.setContentScrimColor(getToolbarBgColor());
            collapsingToolbar.setStatusBarScrimColor(getToolbarBgColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when there are more than one medium. It opens the list viewer at the tapped
     * position, labelled with the creator's first name.
     */
    @Override
    public void onMediaItemClick(int position) {
        try {
            if (currentContent != null && currentContent.getMedia() != null && currentContent.getMedia().size() > 1) {
                ArrayList<com.cybenex.socialfeed.models.MediaData> mediaData = new ArrayList<>();
                for (int index = 0; index < currentContent.getMedia().size(); index++) {
                    com.cybenex.socialfeed.models.MediaData media = new com.cybenex.socialfeed.models.MediaData();
                    media.setId(currentContent.getMedia().get(index).getId());
                    media.setUrl(currentContent.getMedia().get(index).getUrl());
                    if (currentContent.getMedia().get(index).isVideo()) {
                        media.setVideo(true);
                        media.setVideoUrl(currentContent.getMedia().get(index).getVideoUrl());
                    }
                    mediaData.add(media);
                }
                DragToDismissListActivity.start(getActivity(), mediaData, currentContent.getId(), currentContent.getCreatedBy().getFirstName(), position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full bind, used for each result from observeContent. It differs from bindContentPartial only
     * by also loading the HTML body. bindEventDetails runs after bindEventInfo, so for non-events
     * it hides eventLayout. The like, comment-state and share binders each end by recomputing the
     * divider.
     */
    public final void bindContent(Content content) throws Exception {
        currentContent = content;
        bindImage(content);
        bindRewardVisibility(content);
        bindTitle(content);
        bindCaption(content);
        bindPrice(content);
        bindEventInfo(content);
        bindUserDetails(content);
        bindHtmlBody(content);
        bindCommentCount(content);
        loadLikeSummary(content);
        bindLikeButton(content);
        bindLikeState(content);
        bindShareButton(content);
        bindAttachments(content);
        bindEventDetails(content);
        updateMediaVisibility(content);
    }


    /**
     * The HTML is sent as UTF-8 bytes encoded in Base64 with the "base64" encoding flag. This way
     * characters such as '#', '%' or non-ASCII letters reach the page unchanged instead of being
     * read as URL syntax. Clearing the cache first drops any earlier page content.
     */
    public final void loadHtml(String htmlToDecode) throws UnsupportedEncodingException {
        webView.clearCache(true);
        byte[] htmlDataBytes = htmlToDecode.getBytes("UTF-8");
        String base64 = Base64.encodeToString(htmlDataBytes, Base64.DEFAULT);
        webView.loadData(base64, "text/html; charset=utf-8", "base64");
    }

    /**
     * A column Flexbox layout manager is attached at once. The adapter is set on a message posted
     * 10 ms later on the current thread's looper. requireContext inside the runnable needs the
     * fragment still attached when it runs.
     */
    public final void setupMediaGrid(final Content content) {

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        mediaRecyclerView.setLayoutManager(flexboxLayoutManager);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaGridAdapter adapter = new MediaGridAdapter(content.getMedia(), requireContext(), ContentDetailFragment.this, "");
                mediaRecyclerView.setAdapter(adapter);

            }
        }, 10);


    }

    public TextView titleView;

    /**
     * Copies the arguments into fields before any view exists. When a Content was passed, it
     * becomes detailContent immediately. Deep-link data, when present, overrides contentType with
     * its own type.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argumentContent = getArguments().getParcelable("extra_content");
            contentId = getArguments().getInt("extra_content_id");
            contentType = getArguments().getInt("CONTENT_TYPE");
            if (argumentContent != null) {
                detailContent = argumentContent;
            }
            if (getArguments().containsKey("extra_deep_link_data")) {
                isFromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
                contentType = deepLinkData.getContentType();
            }


        }

    }

    /**
     * Same sequence as bindContent without the HTML body. initViews uses it for argument content,
     * and the web view is filled once the loaded item arrives.
     */
    public final void bindContentPartial(Content content) throws Exception {
        currentContent = content;
        bindImage(content);
        bindRewardVisibility(content);
        bindTitle(content);
        bindCaption(content);
        bindPrice(content);
        bindEventInfo(content);
        bindUserDetails(content);
        bindCommentCount(content);
        loadLikeSummary(content);
        bindLikeButton(content);
        bindLikeState(content);
        bindShareButton(content);
        bindAttachments(content);
        bindEventDetails(content);
        updateMediaVisibility(content);
    }

    /**
     * Marks the chosen RSVP button with the white background and normal text colour.
     */
    public final void highlightRsvpButton(TextView rsvpTextView) throws Exception {
        rsvpTextView.setBackground(requireContext().getResources().getDrawable(R.drawable.btn_back_white));
        rsvpTextView.setTextColor(requireContext().getResources().getColor(R.color.text_color));
    }

    /**
     * Removes the background and uses the title colour, the resting look of an unchosen RSVP
     * button.
     */
    public final void unhighlightRsvpButton(TextView rsvpTextView) throws Exception {
        rsvpTextView.setBackground(null);
        rsvpTextView.setTextColor(requireContext().getResources().getColor(R.color.title_color));
    }

    /**
     * The menu is inflated into the toolbar itself, after clearing it so repeated invalidations do
     * not stack items. The about item stays hidden without an item. For type 4 it needs allowed
     * permissions and a creator other than the current user. For other types it needs only the
     * creator check. Any failure in that check leaves it hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.menu_content_details);
            if (toolbar.getMenu() != null) {
                aboutMenuItem = toolbar.getMenu().findItem(R.id.menu_about);
                if (detailContent != null) {
                    aboutMenuItem.setVisible(false);
                    if (detailContent.getType() == 4) {
                        if (detailContent.getPermissions() != null && detailContent.getPermissions().isAllowed()) {
                            try {
                                if (detailContent.getCreatedBy().getId() != AppPreferences.getCurrentUser(requireContext()).getId()) {
                                    aboutMenuItem.setVisible(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            aboutMenuItem.setVisible(false);
                        }
                    } else {
                        try {
                            if (detailContent.getCreatedBy().getId() != AppPreferences.getCurrentUser(requireContext()).getId()) {
                                aboutMenuItem.setVisible(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    aboutMenuItem.setVisible(false);
                }

            }

        }

    }

    /**
     * Maps the four loading states to the base fragment's loader and theme calls. Other states do
     * nothing. A null state throws from the switch and is logged by observeLoadingState.
     */
    public final void handleLoadingState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                showLoader();
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case CIRCULAR_LOADING:
                applyStatusBarColor();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                refreshTheme();
                break;
        }
    }

    @Override
    public void onAlertPositiveClick() {
        // The calendar alert was confirmed: the event goes to the calendar.
        CalendarHelper.addToCalendar(requireContext(), detailContent);
    }

    /**
     * Theme, options menu and views are set up after the base call. A failure anywhere is logged,
     * and rootView is returned regardless.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.applyTheme(requireContext(), AppPreferences.isDarkTheme(requireContext()));

            setHasOptionsMenu(true);

            initViews();
        } catch (Exception e) {
            logError(e);
        }

        return rootView;
    }

    /**
     * When request code 3 is denied, the event is still passed to CalendarHelper.addToCalendar.
     * Any other code is ignored.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == 3) {
            try {
                CalendarHelper.addToCalendar(requireContext(), detailContent);

            } catch (Exception e) {
                logError(e);
            }

        }
    }


    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onPageRefreshed() {

    }

    @Override
    public void onThemeUpdated() {

    }

    /**
     * Unregisters both receivers registered in initViews before the base tears the view down, so a
     * later broadcast never reaches released views.
     */
    @Override
    public void onDestroyView() {
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        localBroadcastManager.unregisterReceiver(commentUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Deep links send their own id and parameters. Otherwise a request is made only when both type
     * and id differ from -1. The share link and subtitle of currentContent, when non-empty, are
     * added as "origin" and "originTermId". Called from initViews, currentContent is the argument
     * item when one was passed; otherwise the map is empty.
     */
    public final void loadContent() {
        if (isFromDeepLink) {
            hideEmptyState();
            viewModel.submitRequest(contentType, deepLinkData.getContentId(), deepLinkData.getParams());

        } else if (contentType != -1 && contentId != -1) {
            hideEmptyState();
            HashMap<String, String> params = new HashMap<>();
            if (currentContent != null) {
                if (!TextUtils.isEmpty(currentContent.getShareLink())) {
                    params.put("origin", currentContent.getShareLink());
                }
                if (!TextUtils.isEmpty(currentContent.getSubtitle())) {
                    params.put("originTermId", currentContent.getSubtitle());
                }
            }
            viewModel.submitRequest(contentType, String.valueOf(contentId), params);
        }
    }

    /**
     * Opens the recognized-users list on a copy of the item's recognized users, at the tapped
     * position and titled with the item's title.
     */
    @Override
    public void onUserClick(int position, UserData userData) {
        try {
            if (detailContent != null) {
                ArrayList<UserData> users = new ArrayList<>(detailContent.getRecognizedUsers());
                ArrayList<ElementPair<View, String>> array = new ArrayList<>();
                fragmentNavigator.openFragment(RecognizedUsersFragment.newInstance((users), position, detailContent.getTitle()), array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mailto: links open an ACTION_SENDTO chooser, and tel: links open the dialer with
     * ACTION_DIAL, which needs no call permission. Other schemes are ignored, though the caller
     * still reports the URL as handled.
     */
    public final void handleMailOrTel(String url) throws Exception {
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);
        } else {
            if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    /**
     * Reloads only when the screen has no item at all. With an item shown, retry leaves it as is.
     */
    @Override
    public void retry() {
        try {
            if (!shouldShowToast()) {
                loadContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty URLs open through SessionManager and log a "content-link-click" event under the
     * item's id. An empty URL shows a toast instead.
     */
    public final void openLinkUrl(String urlString) throws Exception {
        try {
            if (!TextUtils.isEmpty(urlString)) {
                SessionManager.openLink(getActivity(), urlString);
                analyticsViewModel.trackEvent(String.valueOf(detailContent.getId()), "content-link-click");
            } else {
                Toast.makeText(getActivity(), getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home goes back and consumes the event. The about item either reports that the item is
     * already flagged or opens FlagDialog, whose submission reaches onFlagSubmitted. That branch
     * still returns the base result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;

        } else if (item.getItemId() == R.id.menu_about) {
            if (detailContent != null)
                if (detailContent.isFlagged()) {
                    Toast.makeText(getActivity(), getString(R.string.content_already_flagged), Toast.LENGTH_SHORT).show();
                } else {
                    FlagDialog dialog = FlagDialog.newInstance(ReportTarget.CONTENT);
                    dialog.setListener(this);
                    dialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
                }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Status 0 is no, 1 is yes and 2 is maybe, the same codes onClick sends. Any other value
     * leaves all three buttons as they were.
     */
    public final void selectRsvpOption(int status) throws Exception {
        if (status == 0) {
            highlightRsvpButton(rsvpNoView);
            unhighlightRsvpButton(rsvpYesView);
            unhighlightRsvpButton(rsvpMaybeView);
        } else if (status == 1) {
            highlightRsvpButton(rsvpYesView);
            unhighlightRsvpButton(rsvpNoView);
            unhighlightRsvpButton(rsvpMaybeView);
        } else if (status == 2) {
            highlightRsvpButton(rsvpMaybeView);
            unhighlightRsvpButton(rsvpNoView);
            unhighlightRsvpButton(rsvpYesView);
        }
    }

    /**
     * Only a non-empty attachment list sets up the list. For items without attachments, the list
     * keeps whatever visibility it already had.
     */
    public final void bindAttachments(Content content) throws Exception {
        if (content.getAttachments() != null && !content.getAttachments().isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            attachmentRecyclerView.setVisibility(View.VISIBLE);
            attachmentRecyclerView.setLayoutManager(layoutManager);
            ContentAttachmentAdapter adapter = new ContentAttachmentAdapter(getActivity(), content.getAttachments(), content.isCanDownloadAttachment());
            attachmentRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Visibility and text both come from the item, so an empty caption is hidden by its own flag.
     */
    public final void bindCaption(Content content) throws NullPointerException {
        captionView.setVisibility(content.getCaptionVisibility());
        captionView.setText(content.getCaption());
    }

    /**
     * The item's action visibility applies first, then a count of zero hides the view. Otherwise
     * the plural resource picks the form by count: 1 gives the singular, 3 the plural, with the
     * number filled in.
     */
    public final void bindCommentCount(Content content) throws Exception {
        commentCountView.setVisibility(content.getActionVisibility());
        if (content.getCommentCount() > 0) {
            String text = getResources().getQuantityString(R.plurals.plurals_comment, content.getCommentCount(), content.getCommentCount());
            commentCountView.setText(text);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the comment row from the item's action visibility and refreshes the divider.
     */
    public final void bindLikeState(Content content) throws Exception {
        commentLayout.setVisibility(content.getActionVisibility());
        updateActionVisibility();
    }

    /**
     * Only type 2 is treated as an event. If start and end years differ, both ends use the full
     * pattern through formatPatternNoZoneShift. Otherwise, or when there is no end,
     * formatPatternWithWeekdayTime is used. Attendees and address are bound only in that second
     * branch.
     */
    public final void bindEventInfo(Content content) throws NullPointerException {
        dateView.setVisibility(content.getDateVisibility());
        if (content.getType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.GONE);
            String eventStartYear = DateUtils.getYear(content.getStartedOn());
            String eventEndYear = null;
            if (!TextUtils.isEmpty(content.getEndedOn())) {
                eventEndYear = DateUtils.getYear(content.getEndedOn());
            }
            if (!TextUtils.isEmpty(eventStartYear) && !TextUtils.isEmpty(eventEndYear) && !eventStartYear.equalsIgnoreCase(eventEndYear)) {
                String startDate = DateUtils.formatPatternNoZoneShift(content.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                String endDate = DateUtils.formatPatternNoZoneShift(content.getEndedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                eventDateView.setText(startDate + " - " + endDate);
            } else {
                String startDate = DateUtils.formatPatternWithWeekdayTime(content.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                // The pattern puts the time before the first comma. The date from that comma on is
                // compared to decide whether start and end fall on the same day.
                String[] dates = startDate.split(",");
                String date = startDate.substring(startDate.indexOf(","));
                if (!TextUtils.isEmpty(content.getEndedOn())) {
                    String endDate = DateUtils.formatPatternWithWeekdayTime(content.getEndedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                    String endDateString = endDate.substring(endDate.indexOf(","));
                    // Example: start "T1, D" and end "T2, D" with the same date part D give "T1 -
                    // T2, D". Different date parts give the two full strings joined by " - ".
                    if (date.equalsIgnoreCase(endDateString)) {
                        eventDateView.setText(dates[0] + " - " + endDate);
                    } else {
                        eventDateView.setText(startDate + " - " + endDate);
                    }
                } else {
                    eventDateView.setText(startDate);
                }
                try {
                    bindAttendees(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eventAddressView.setText(content.getWhere());
            }

        } else {
            // Non-events show a single formatted date in dateView, whose visibility was set from
            // the item above.
            dateView.setText(content.getFormattedDate());
        }

    }

    /**
     * Visibility follows the item's description flag. Before loading, every literal backslash
     * followed by "&quot;" is removed from the clean description. An empty description leaves the
     * web view's current page alone.
     */
    public final void bindHtmlBody(Content content) throws Exception {
        webView.setVisibility(content.getDescriptionVisibility());
        if (!TextUtils.isEmpty(content.getCleanDescription())) {
            loadHtml(content.getCleanDescription().replace("\\&quot;", ""));
        }
    }

    /**
     * Repeats bindEventInfo's event formatting, but bindAttendees errors propagate here instead of
     * being printed. For non-events it hides eventLayout, which bindEventInfo never does.
     */
    public final void bindEventDetails(Content content) throws Exception {

        if (content.getType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.GONE);
            String eventStartYear = DateUtils.getYear(content.getStartedOn());
            String eventEndYear = null;
            if (!TextUtils.isEmpty(content.getEndedOn())) {
                eventEndYear = DateUtils.getYear(content.getEndedOn());
            }
            if (!TextUtils.isEmpty(eventStartYear) && !TextUtils.isEmpty(eventEndYear) && !eventStartYear.equalsIgnoreCase(eventEndYear)) {
                String startDate = DateUtils.formatPatternNoZoneShift(content.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                String endDate = DateUtils.formatPatternNoZoneShift(content.getEndedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                eventDateView.setText(startDate + " - " + endDate);
            } else {
                String startDate = DateUtils.formatPatternWithWeekdayTime(content.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                String[] dates = startDate.split(",");
                String date = startDate.substring(startDate.indexOf(","));
                if (!TextUtils.isEmpty(content.getEndedOn())) {
                    String endDate = DateUtils.formatPatternWithWeekdayTime(content.getEndedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
                    String endDateString = endDate.substring(endDate.indexOf(","));
                    if (date.equalsIgnoreCase(endDateString)) {
                        eventDateView.setText(dates[0] + " - " + endDate);
                    } else {
                        eventDateView.setText(startDate + " - " + endDate);
                    }
                } else {
                    eventDateView.setText(startDate);
                }
                bindAttendees(content);
                eventAddressView.setText(content.getWhere());
            }


        } else {
            eventLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Images load through a Glide CustomTarget. Load start shows the progress bar, and failure
     * hides it. On success, the image view gets a circular copy of the bitmap, then Blurry draws a
     * blurred circular copy into it with radius 10 and sampling 8.
     */
    public final void bindImage(Content content) throws NullPointerException {

        CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (bitmap != null) {
                    try {
                        contentImageView.setImageBitmap(BitmapUtils.toCircular(bitmap));
                        Blurry.with(getActivity()).radius(10).sampling(8).from(BitmapUtils.toCircular(bitmap)).into(contentImageView);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                progressBar.setVisibility(View.GONE);
            }
        };

        // Type 7 takes every visibility from the item. The main picture comes from the item image,
        // else the recognition type's URL, else the video thumbnail when the play icon shows.
        // Separate small image and video icon views load the recognition URL and the video
        // thumbnail.
        if (content.getType() == 7) {
            mediaLayout.setVisibility(content.getImageVisibility());
            playIcon.setVisibility(content.getVideoVisibility());
            videoLayout.setVisibility(content.getVideoLinkVisibility());
            videoIcon.setVisibility(content.getVideoLinkVisibility());
            smallPlayIcon.setVisibility(content.getVideoLinkVisibility());
            smallImageView.setVisibility(content.getImageLinkVisibility());
            contentImageView.setVisibility(content.getImageVisibility());
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                contentImageView.setAspectRatio(content.getImage().getAspectRatio());
                ImageLoader.getInstance().loadBitmap(requireContext(), content.getImage().getUrl(), bitmapTarget);
            } else if (content.getRecognitionType() != null && !TextUtils.isEmpty(content.getRecognitionType().getUrl())) {
                ImageLoader.getInstance().loadBitmap(requireContext(), content.getRecognitionType().getUrl(), bitmapTarget);

            } else if (playIcon.getVisibility() == View.VISIBLE) {
                if (content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                    contentImageView.setAspectRatio(content.getVideo().getAspectRatio());
                    ImageLoader.getInstance().loadBitmap(requireContext(), content.getVideo().getThumbnailUrl(), bitmapTarget);

                }
            }
            if (smallImageView.getVisibility() == View.VISIBLE) {
                if (content.getRecognitionType() != null && !TextUtils.isEmpty(content.getRecognitionType().getUrl())) {
                    ImageLoader.getInstance().loadInto(requireContext(), content.getRecognitionType().getUrl(), smallImageView);

                }
            }

            if (videoLayout.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                    ImageLoader.getInstance().loadInto(requireContext(), content.getVideo().getThumbnailUrl(), videoIcon);
                }
            }

        } else {
            // Other types hide the type-7 extras. A video link or inline video shows the play
            // icon. For a video link the image URL wins over the thumbnail; for an inline video
            // only the thumbnail is used. A plain image URL loads only when neither video case
            // applies.
            mediaLayout.setVisibility(content.getImageVisibility());
            contentImageView.setVisibility(content.getMediaVisibility());
            videoLayout.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            smallPlayIcon.setVisibility(View.GONE);
            smallImageView.setVisibility(View.GONE);


            if (content.getVideoLinkVisibility() == View.VISIBLE) {
                playIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content.getImageUrl())) {
                    ImageLoader.getInstance().loadBitmap(getActivity(), content.getImageUrl(), bitmapTarget);

                } else if (playIcon.getVisibility() == View.VISIBLE) {
                    if (content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                        ImageLoader.getInstance().loadBitmap(getActivity(), content.getVideo().getThumbnailUrl(), bitmapTarget);

                    }
                }
            } else if (content.getVideoVisibility() == View.VISIBLE) {
                playIcon.setVisibility(View.VISIBLE);
                if (playIcon.getVisibility() == View.VISIBLE) {
                    if (content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                        ImageLoader.getInstance().loadBitmap(getActivity(), content.getVideo().getThumbnailUrl(), bitmapTarget);

                    }
                }
            } else if (!TextUtils.isEmpty(content.getImageUrl())) {
                playIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(content.getImageUrl())) {
                    ImageLoader.getInstance().loadBitmap(getActivity(), content.getImageUrl(), bitmapTarget);

                }
            }
        }

        // With no picture behind it, the toolbar gets its solid colour, the same one used for the
        // collapsing scrims.
        if (contentImageView.getVisibility() == View.GONE) {
            toolbar.setBackgroundColor(getToolbarBgColor());
        }
    }

    /**
     * Builds the "liked by" text through SessionManager.buildLikeSummary. Observable.just computes
     * the string on the calling thread; subscribeOn moves only the emission, and onNext runs on
     * the main thread.
     */
    public final void loadLikeSummary(final Content content) throws Exception {
        try {
            Observable<String> summary = Observable.just(SessionManager.buildLikeSummary(getActivity(), content));
            // While a like request is pending, show the summary as it will look after the toggle
            if (content.isPinnedState()) {
                if (content.isLiked()) {
                    Content tempContent = new Content();
                    tempContent.setLiked(false);
                    tempContent.setLikeCount(content.getLikeCount() - 1);
                    bindLikeButton(tempContent);
                    // The liked users are copied into a new list when the temporary item has none,
                    // so removals do not touch the real item's list.
                    if (tempContent.getLikedUsers() == null) {
                        tempContent.setLikedUsers(new ArrayList<UserData>());
                        tempContent.getLikedUsers().addAll(content.getLikedUsers());
                    }
                    if (!tempContent.getLikedUsers().isEmpty()) {
                        // The current user is removed from a one-entry list, or from either slot
                        // of a two-entry list. Longer lists are passed on unchanged with the
                        // reduced count.
                        if (tempContent.getLikedUsers().size() == 1 && tempContent.getLikedUsers().get(0).getId() == AppPreferences.getCurrentUser(requireContext()).getId()) {
                            tempContent.getLikedUsers().remove(0);
                        } else if (tempContent.getLikedUsers().size() == 2) {
                            if (tempContent.getLikedUsers().get(0).getId() == AppPreferences.getCurrentUser(requireContext()).getId()) {
                                tempContent.getLikedUsers().remove(0);
                            } else if (tempContent.getLikedUsers().get(1).getId() == AppPreferences.getCurrentUser(requireContext()).getId()) {
                                tempContent.getLikedUsers().remove(1);
                            }
                        }
                    }
                    summary = Observable.just(SessionManager.buildLikeSummary(requireContext(), tempContent));
                } else {
                    Content tempContent = new Content();
                    tempContent.setLiked(true);
                    tempContent.setLikeCount(content.getLikeCount() + 1);
                    if (tempContent.getLikedUsers() == null) {
                        tempContent.setLikedUsers(new ArrayList<UserData>());
                        tempContent.getLikedUsers().addAll(content.getLikedUsers());
                    }
                    bindLikeButton(tempContent);
                    // Inserted at index 0 so the summary names the current user first.
                    tempContent.getLikedUsers().add(0, AppPreferences.getCurrentUser(requireContext()));
                    summary = Observable.just(SessionManager.buildLikeSummary(requireContext(), tempContent));
                }
            }
            summary.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            likeSummaryView.setText(value);
                            // The row follows the real item's likes visibility, not the temporary
                            // copy's. An empty summary hides the row.
                            likeSummaryLayout.setVisibility(content.getLikesVisibility());
                        } else {
                            likeSummaryLayout.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.Log(e);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * The row's visibility comes from the item's permission flag and the icon from its like state.
     * The divider is then recomputed because the row may have changed.
     */
    public final void bindLikeButton(Content content) throws Exception {
        likeLayout.setVisibility(content.getPermissionVisibility());
        if (content.isLiked()) {
            likeIcon.setImageDrawable(likedDrawable);
        } else {
            likeIcon.setImageDrawable(likeDrawable);
        }

        updateActionVisibility();
    }

    /**
     * Only types 2 and 3 with a positive price show it, as "$ " followed by Java's string form of
     * the price. Otherwise priceView keeps its previous state.
     */
    public final void bindPrice(Content content) throws NullPointerException {
        if (content.getType() == 2 || content.getType() == 3) {
            if (content.getPrice() > 0) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText("$ " + content.getPrice());
            }
        }
    }

    /**
     * Dispatches on view identity against the views given click listeners in initViews and
     * bindUserDetails. Every branch reads detailContent, so taps before any item is bound end in
     * the logged exception.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            if (view == likeLayout) {
                // While a like is pending, further taps are dropped. The pin makes loadLikeSummary
                // show the toggled state until observeContentUpdate applies the result and unpins.
                if (!detailContent.isPinnedState()) {
                    detailContent.setPinned(true);
                    loadLikeSummary(detailContent);
                    viewModel.likeContent(detailContent);
                }
            } else if (view == shareLayout) {
                handleShareAction();
            } else if (view == likeSummaryLayout) {
                // Opens the comments-and-likes screen on the likes side. The comment branch below
                // builds the same bundle with "extra_is_for_comment" set to true.
                Bundle data = new Bundle();
                data.putParcelable("extra_content", detailContent);
                data.putInt("extra_id", detailContent.getId());
                data.putBoolean("extra_is_for_comment", false);
                data.putBoolean("extra_can_like", ActionHelper.canLike(detailContent));
                data.putBoolean("extra_is_liked", detailContent.isLiked());
                data.putBoolean("extra_can_comment", ActionHelper.canComment(detailContent));
                data.putBoolean("extra_can_view_comment", ActionHelper.canViewComments(detailContent));
                data.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                data.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.CONTENT.getValue());
                data.putString("extra_label", detailContent.getTitle());
                CommentsAndLikesActivity.start(getActivity(), data);
            } else if (view == commentCountView || view == commentLayout) {
                Bundle data = new Bundle();
                data.putParcelable("extra_content", detailContent);
                data.putInt("extra_id", detailContent.getId());
                data.putBoolean("extra_is_for_comment", true);
                data.putBoolean("extra_can_like", ActionHelper.canLike(detailContent));
                data.putBoolean("extra_is_liked", detailContent.isLiked());
                data.putBoolean("extra_can_comment", ActionHelper.canComment(detailContent));
                data.putBoolean("extra_can_view_comment", ActionHelper.canViewComments(detailContent));
                data.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                data.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.CONTENT.getValue());
                data.putString("extra_label", detailContent.getTitle());
                CommentsAndLikesActivity.start(getActivity(), data);
            } else if (view == videoLayout) {
                playVideo();
            } else if (view == contentImageView) {
                // An item with a video URL plays it. Otherwise its picture opens in the viewer.
                // For type 7 without an image URL, the recognition type's URL is used, matching
                // what bindImage showed.
                if (!TextUtils.isEmpty(detailContent.getVideoUrl())) {
                    playVideo();
                } else {
                    ArrayList<com.cybenex.socialfeed.models.MediaData> data = new ArrayList<>();
                    com.cybenex.socialfeed.models.MediaData singleData = new com.cybenex.socialfeed.models.MediaData();
                    singleData.setId(detailContent.getId());
                    if (detailContent.getType() == 7) {
                        if (!TextUtils.isEmpty(detailContent.getImageUrl())) {
                            singleData.setUrl(detailContent.getImageUrl());
                        } else {
                            singleData.setUrl(detailContent.getRecognitionType().getUrl());
                        }
                    } else {
                        singleData.setUrl(detailContent.getImageUrl());
                    }
                    data.add(singleData);
                    DragToDismissActivity.start(getActivity(), data, detailContent.getId(), 0, contentImageView);
                }
            } else if (view == smallImageView) {
                SingleFullImageActivity.start(getActivity(), detailContent.getRecognitionType().getUrl());
            } else if (view == userDetailsLayout) {
                ArrayList<ElementPair<View, String>> array = new ArrayList<>();
                fragmentNavigator.openFragment(ProfileFragment.newInstanceForUser(getActivity(), detailContent.getCreatedBy().getId(), false), array);
            } else if (view == attendeesView) {
                ArrayList<ElementPair<View, String>> array = new ArrayList<>();
                fragmentNavigator.openFragment(AttendeesFragment.newInstance(detailContent.getTitle(), detailContent.getId()), array);
            } else if (view == calendarIcon) {
                ActionHelper.showAlertDialog(requireContext(), this, requireContext().getResources().getString(R.string.alert),
                        requireContext().getResources().getString(R.string.calendar_event_alert_message, detailContent.getTitle()),
                        requireContext().getResources().getString(R.string.yes), requireContext().getResources().getString(R.string.cancel));

            } else if (view == rsvpNoView) {
                // Each RSVP tap sends a request only when the choice differs from the current
                // status. The answer arrives through observeAttendees.
                if (detailContent.getRsvpStatus() != 0)
                    viewModel.rsvpToEvent(detailContent.getId(), 0);
            } else if (view == rsvpYesView) {
                if (detailContent.getRsvpStatus() != 1)
                    viewModel.rsvpToEvent(detailContent.getId(), 1);
            } else if (view == rsvpMaybeView) {
                if (detailContent.getRsvpStatus() != 2)
                    viewModel.rsvpToEvent(detailContent.getId(), 2);
            } else if (view == rewardLayout) {
                // Tango rewards open the claim screen unless already redeemed, in which case a
                // toast explains. Other rewards open the claimed-reward detail. This branch
                // assumes a reward claim exists, which bindRewardVisibility requires before
                // showing the row.
                if (detailContent.getRewardClaim().isTango()) {
                    if (!detailContent.getRewardClaim().isRedeemed()) {
                        ArrayList<ElementPair<View, String>> array = new ArrayList<>();
                        fragmentNavigator.openFragment(TangoRewardFragment.newClaimInstance(detailContent.getRewardClaim().getRewardId(), detailContent.getRewardClaim().getLabel()), array);
                    } else {

                        Toast.makeText(requireContext(), requireContext().getResources().getString(R.string.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<ElementPair<View, String>> array = new ArrayList<>();
                    fragmentNavigator.openFragment(ClaimedRewardDetailFragment.newInstance(detailContent.getRewardClaim().getRewardId(), -1, false), array);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The reward row needs both a recognition type and a reward claim, so onClick's reward branch
     * can read the claim.
     */
    public final void bindRewardVisibility(Content content) throws Exception {
        if (content.getRecognitionType() != null && content.getRewardClaim() != null) {
            rewardLayout.setVisibility(View.VISIBLE);
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The RSVP block shows only when the item allows RSVP. The attendee count also needs showRsvp
     * and a non-zero count, for example "1" singular or "4" plural from the attendees_count plural
     * resource.
     */
    public final void bindAttendees(Content content) throws Exception {
        if (content.canRsvp()) {
            rsvpLayout.setVisibility(View.VISIBLE);
            if (content.isShowRsvp() && content.getRsvpCount() != 0) {
                attendeesLayout.setVisibility(View.VISIBLE);
                String text = requireContext().getResources().getQuantityString(R.plurals.attendees_count, content.getRsvpCount(), content.getRsvpCount());
                attendeesView.setText(text);

            } else {
                attendeesLayout.setVisibility(View.GONE);
            }
        } else {
            rsvpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before fetching so observeShare takes the branch that stores the text as
     * reward text and shares the whole item.
     */
    @Override
    public void recognizeContent() {
        try {
            isRecognizeFlagged = true;
            viewModel.fetchExternalShare(detailContent.getId());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The divider shows when at least one of like, comment or share is visible. Each binder that
     * changes one of those rows calls this afterwards to keep the divider consistent.
     */
    public final void updateActionVisibility() throws Exception {
        try {
            if (likeLayout.getVisibility() == View.VISIBLE
                    || commentLayout.getVisibility() == View.VISIBLE
                    || shareLayout.getVisibility() == View.VISIBLE
            ) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visible when either kind of sharing is possible, matching the cases handleShareAction can
     * act on.
     */
    public final void bindShareButton(Content content) throws Exception {
        if (content.isCanShareExternally() || SessionManager.isShareAllowed(requireContext())) {
            shareLayout.setVisibility(View.VISIBLE);
            shareIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        updateActionVisibility();
    }

    /**
     * Visibility comes from the item's title flag, so an item without a title hides the view.
     */
    public final void bindTitle(Content content) throws NullPointerException {
        titleView.setVisibility(content.getTitleVisibility());
        titleView.setText(content.getTitle());
    }

    /**
     * The creator is shown only when present and the item was not admin-submitted. Type 7 is
     * labelled as recognized-by, others as posted-by, with the last name reduced to an initial. In
     * the else branch only the image and name are hidden, and the row loses its click listener so
     * it no longer opens a profile.
     */
    public final void bindUserDetails(Content content) throws Exception {
        if (content.getCreatedBy() != null && !content.isAdminSubmitted()) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.VISIBLE);
            userImageView.setVisibility(View.VISIBLE);
            if (content.getType() == 7) {
                postedByView.setText(getString(R.string.recognized_by));
            } else {
                postedByView.setText(getString(R.string.posted_by));
            }
            nameView.setText(Utilities.getNameWithLastInitials(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()));
            userImageView.setNameAndImageUrl(Utilities.getName(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()), content.getCreatedBy().getImageUrl());
            userDetailsLayout.setOnClickListener(new ClickListenerWrapper(this));
        } else {
            userImageView.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            userDetailsLayout.setOnClickListener(null);
        }
    }

    /**
     * Plays the item's video URL. A missing video is printed and not rethrown.
     */
    public void playVideo() throws Exception {
        try {
            VideoPlayerActivity.start(getActivity(), detailContent.getVideo().getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. Views must exist before the toolbar and binders use them. Argument
     * content is bound before loadContent so currentContent can supply origin parameters.
     * Observers are attached before the request so its result is not missed.
     */
    public final void initViews() throws Exception {
        dividerView = rootView.findViewById(R.id.divider2);
        calendarIcon = rootView.findViewById(R.id.ivCalender);
        eventLayout = rootView.findViewById(R.id.rlEvent);
        eventDateView = rootView.findViewById(R.id.tvEventDate);
        eventAddressView = rootView.findViewById(R.id.tvEventAddress);
        attendeesView = rootView.findViewById(R.id.tvAtendees);
        rsvpYesView = rootView.findViewById(R.id.tvYes);
        rsvpNoView = rootView.findViewById(R.id.tvNo);
        rsvpMaybeView = rootView.findViewById(R.id.tvMaybe);
        attendeesLayout = rootView.findViewById(R.id.rlAttendees);
        rsvpLayout = rootView.findViewById(R.id.rlRsvp);

        RelativeLayout rlRecognitionViewContainer = rootView.findViewById(R.id.rlRecognitionView);
        progressBar = rootView.findViewById(R.id.pbLoader);
        likeSummaryLayout = rootView.findViewById(R.id.rlLikeSummary);
        userDetailsLayout = rootView.findViewById(R.id.rlUserDetails);
        userNameLayout = rootView.findViewById(R.id.rlUserNameParent);
        RecognizedUserView recognizedUserView = rootView.findViewById(R.id.rvVerticalUserList);
        userImageView = rootView.findViewById(R.id.ivImageUser);
        postedByView = rootView.findViewById(R.id.tvPostedBy);
        nameView = rootView.findViewById(R.id.tvName);


        TextView tvPointValue = rootView.findViewById(R.id.tvPointValue);
        priceView = rootView.findViewById(R.id.tvPrice);

        // Registered once per view creation and removed in onDestroyView.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(commentUpdateReceiver, new IntentFilter("action_comment_update"));
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));

        collapsingToolbar = rootView.findViewById(R.id.toolbar_layout);
        toolbar = rootView.findViewById(R.id.app_bar);
        setupToolbar();

        titleView = rootView.findViewById(R.id.tvTitle);
        dateView = rootView.findViewById(R.id.tvDate);
        captionView = rootView.findViewById(R.id.tvCaption);
        likeSummaryView = rootView.findViewById(R.id.tvLikeUserSummary);
        commentCountView = rootView.findViewById(R.id.tvCommentCount);
        contentImageView = rootView.findViewById(R.id.ivImage);
        likeIcon = rootView.findViewById(R.id.ivLike);
        shareIcon = rootView.findViewById(R.id.ivShare);
        playIcon = rootView.findViewById(R.id.ivPlay);
        smallPlayIcon = rootView.findViewById(R.id.ivSmallPlay);
        smallImageView = rootView.findViewById(R.id.iv_smallImage);
        videoIcon = rootView.findViewById(R.id.ivVideo);
        mediaLayout = rootView.findViewById(R.id.rlMedia);
        commentLayout = rootView.findViewById(R.id.rlComment);
        shareLayout = rootView.findViewById(R.id.rlInternalShare);
        likeLayout = rootView.findViewById(R.id.rlLike);
        // Starts hidden so the like row appears only after bindLikeButton applies the item's
        // permission.
        likeLayout.setVisibility(View.GONE);
        videoLayout = rootView.findViewById(R.id.rlVideo);
        rewardLayout = rootView.findViewById(R.id.rlReward);

        attachmentRecyclerView = rootView.findViewById(R.id.rvAttachment);
        attachmentRecyclerView.setNestedScrollingEnabled(false);
        webView = rootView.findViewById(R.id.webview);
        mediaRecyclerView = rootView.findViewById(R.id.rv_mediaView);
        // With the WebView default fixed font size of 13, the default font size becomes 16.
        webView.getSettings().setDefaultFontSize(webView.getSettings().getDefaultFixedFontSize() + 3);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Only ACTION_MOVE is consumed, so the page does not scroll within the web view. Down and
        // up events still reach it, and link taps still trigger shouldOverrideUrlLoading.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE) { // disable scrolling
                    b = true;
                }
                return b;
            }
        });
        webView.setDrawingCacheEnabled(false);
        likedDrawable = getResources().getDrawable(R.drawable.ic_liked);
        likeDrawable = getResources().getDrawable(R.drawable.ic_like);
        // Every listener wraps this fragment, so all taps end in onClick, which tells the views
        // apart by identity.
        likeLayout.setOnClickListener(new ClickListenerWrapper(this));
        shareLayout.setOnClickListener(new ClickListenerWrapper(this));
        likeSummaryLayout.setOnClickListener(new ClickListenerWrapper(this));
        commentCountView.setOnClickListener(new ClickListenerWrapper(this));
        commentLayout.setOnClickListener(new ClickListenerWrapper(this));
        videoLayout.setOnClickListener(new ClickListenerWrapper(this));
        smallImageView.setOnClickListener(new ClickListenerWrapper(this));
        contentImageView.setOnClickListener(new ClickListenerWrapper(this));
        attendeesView.setOnClickListener(new ClickListenerWrapper(this));
        calendarIcon.setOnClickListener(new ClickListenerWrapper(this));
        rsvpNoView.setOnClickListener(new ClickListenerWrapper(this));
        rsvpYesView.setOnClickListener(new ClickListenerWrapper(this));
        rsvpMaybeView.setOnClickListener(new ClickListenerWrapper(this));
        rewardLayout.setOnClickListener(new ClickListenerWrapper(this));

        // Binds right away with the passed item so the screen is filled while the request runs.
        // The HTML body waits for the loaded item.
        if (argumentContent != null) {
            bindContentPartial(argumentContent);
        }

        observeLoadingState();
        observeContent();
        observeContentUpdate();
        observeFlagResult();
        observeErrors();
        observeShare();
        observeAttendees();
        loadContent();

        // Created after loadContent. openLinkUrl and observeShare read it only on later user
        // actions, after this line has run.
        analyticsViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // When the page reports "about:blank", the raw description of detailContent is loaded
            // again through loadHtml.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (url.equalsIgnoreCase("about:blank")) {
                        loadHtml(detailContent.getDescription());
                    }
                } catch (Exception e) {
                    logError(e);
                }

            }

            // Routing depends on the web view's hit test. Anchor hits go to openLinkUrl, image
            // hits to openUrl, and everything else to handleMailOrTel. Each handled case returns
            // true so the web view never navigates by itself; only an exception returns false.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    WebView.HitTestResult result = webView.getHitTestResult();

                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (!TextUtils.isEmpty(url)) {
                            openLinkUrl(url);
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openUrl(url);
                        return true;
                    } else {
                        handleMailOrTel(url);
                        return true;
                    }
                } catch (Exception e) {
                    logError(e);
                    return false;
                }
            }

            // Same routing for API 24 and later, taking the URL from the request. Anchor hits skip
            // openLinkUrl when the request or its URL is null.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (request != null && request.getUrl() != null) {
                            openLinkUrl(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openUrl(request.getUrl().toString());
                        return true;
                    } else {
                        handleMailOrTel(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception e) {
                    logError(e);
                    return false;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        Utilities.enableWebViewDebugging(webView);
    }

    /**
     * The layout whose ids initViews looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_content_detail;
    }

    /**
     * The flag is cleared before fetching so observeShare shares the title plus the text as plain
     * text and logs the share event.
     */
    @Override
    public void unrecognizeContent() {
        try {
            isRecognizeFlagged = false;
            viewModel.fetchExternalShare(detailContent.getId());
        } catch (Exception e) {
            logError(e);
        }

    }

}
