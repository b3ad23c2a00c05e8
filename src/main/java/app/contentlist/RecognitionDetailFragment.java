/*
 * Shows one recognition post in full: title, date, media, recognizer, reward, recognized users,
 * HTML body, attachments, applause, comments and share controls. Content arrives in one of two
 * ways. A parcelled Content in the arguments is bound at once. Otherwise ContentViewModel2 runs a
 * request that fetchContent builds from the id, type or deep-link data read in onCreate, and each
 * getContent emission replaces currentContent and reruns bindContent. Applause taps first draw the
 * expected result from a throwaway copy, then copy the view model's like result into
 * currentContent and broadcast it locally. Two local receivers keep the comment count and like
 * state in step with other screens, and DetailWebViewClient routes taps inside the HTML body
 * instead of letting the WebView navigate.
 */
package app.contentlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.customview.AspectHeightImageView;
import com.cybenex.customview.AspectRatioImageWithMaxHeight;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import app.analytics.AnalyticsViewModel;
import callbacks.ContentBinder;
import app.content2.ContentAttachmentAdapter;
import app.content2.MediaGridAdapter;
import app.content2.RecognizedUserAdapter2;
import app.dialogs.ShareDialogFragment;
import app.torbefen.ClaimedRewardDetailFragment;
import app.torbefen.TangoRewardFragment;
import app.content3.ContentViewModel2;
import images.BitmapUtils;
import app.util.ImageLoader;
import preferences.AppPreferences;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.PluralsIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ClickListenerWrapper;
import anniversary.ProfileFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import transition.ElementPair;

/**
 * Besides the base fragment, it receives recognized-user taps (onUserClick), the two share-dialog
 * choices (recognizeContent and unrecognizeContent) and the media callbacks onMediaClick and
 * onMediaItemClick. It is passed as a listener to RecognizedUserView and MediaGridAdapter. Almost
 * every handler catches its own exceptions and logs or prints them, so a failure in one binder or
 * click path does not stop the rest of the screen.
 */
public class RecognitionDetailFragment extends BaseFragment2<ContentViewModel2> implements RecognizedUserAdapter2.OnUserClickListener, ShareDialogFragment.ShareDialogListener, ContentBinder {

    public TextView titleView;
    public TextView dateView;
    public TextView postedByView;
    public TextView nameView;
    public TextView rewardView;
    public TextView likeTextView;
    public TextView likeUserSummaryView;
    public TextView userNameView;
    public RichTextView commentRichText;
    public TextView seeMoreCommentsView;
    public TextView commentCountView;
    public UserProfileImageView recognitionTypeImageView;
    public UserProfileImageView userImageView;
    public AspectRatioImageWithMaxHeight singleImageView;
    public AspectHeightImageView videoImageView;
    public UserProfileImageView userProfileImageView;
    public ImageView likeImageView;
    public ImageView shareImageView;
    public ImageView backImageView;
    public ImageView videoPlayImageView;
    public ImageView userLikedImageView;
    public AspectHeightImageView imageView;
    public RelativeLayout recognisedByLayout;
    public RecyclerView mediaRecyclerView;
    public RelativeLayout recognisedUserListLayout;
    public RelativeLayout likeSummaryLayout;
    public RelativeLayout likeLayout;
    public RelativeLayout commentLayout;
    public RelativeLayout internalShareLayout;
    public RelativeLayout commentLayoutContainer;
    public RecognizedUserView recognizedUserView;
    public RecyclerView attachmentsRecyclerView;
    public LinearLayout multipleMediaLayout;
    public WebView webView;
    public View dividerView;

    /**
     * Both applause drawables are loaded once in setupViews. bindApplaudState swaps between them,
     * using the filled one when the content it is given is liked and the outline one otherwise.
     */
    public Drawable applaudFilledDrawable;
    public Drawable applaudDrawable;
    /**
     * Records which share path asked for the most recent external share fetch, so observeShare can
     * send the returned URL to the right place.
     */
    private boolean isLiking;
    /**
     * True only for instances built by newInstanceFromDeepLink. It makes fetchContent send the
     * deep-link id and params instead of contentId.
     */
    private boolean isFromDeepLink;
    /**
     * Read with Bundle.getInt, so it is 0, not -1, whenever the argument is absent, as in the
     * deep-link case.
     */
    private int contentId;
    private int contentType;
    /**
     * The parcelled content passed to newInstanceWithContent, or null. When present, it seeds
     * currentContent and is bound before any network reply arrives.
     */
    private Content initialContent;
    /**
     * The object that click handlers, sharing and like updates act on. It stays null until
     * initialContent or the first getContent emission supplies it, so a handler that reads it
     * earlier throws and the exception is logged.
     */
    private Content currentContent;
    private DeepLinkData deepLinkData;
    private AnalyticsViewModel analyticsViewModel;
    /**
     * Set at the start of each bindContent call. The media click callbacks and fetchContent's
     * origin parameters read from this field, not from currentContent.
     */
    private Content mediaContent;
    /**
     * Obtained in setupViews and used there to register both receivers. broadcastContentUpdate
     * sends through it, and onDestroyView checks it for null before unregistering.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    private BroadcastReceiver commentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing count extra reads as 0 and hides the counter. A positive count is
                // formatted with the comment plurals; for example, 3 selects the quantity string
                // for 3 with 3 inserted, the same format bindCommentCount uses.
                int commentCount = intent.getIntExtra("extra_comment_count", 0);
                if (commentCount > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    String commmetCountText = context.getResources().getQuantityString(PluralsIds.plurals_comment, commentCount, commentCount);
                    commentCountView.setText(commmetCountText);
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Binds the content changes.
     */
    private BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action extra reads as -1, which matches no branch, so such an intent only
            // runs an empty background task.
            final int action = intent.getIntExtra("extra_content_action", -1);

            // The field copy runs on an io thread and the rebind on the main thread after
            // completion. Only action 9 is handled, which is the code broadcastContentUpdate sends
            // after a like result, and only when the item's id equals currentContent's id. Because
            // this fragment is registered for the same action, it also receives its own broadcast
            // and copies the same like fields back into currentContent.
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    try {
                        if (action == 9) {
                            if (currentContent != null) {
                                Content contentItem = intent.getParcelableExtra("extra_content_item");
                                if (contentItem != null && contentItem.getId() == currentContent.getId()) {
                                    currentContent.setLiked(contentItem.isLiked());
                                    currentContent.setLikeCount(contentItem.getLikeCount());
                                    currentContent.setLikeDetails(contentItem.getLikeDetails());
                                    currentContent.setLikedUsers(contentItem.getLikedUsers());
                                    // refresh is called after the four like fields change and
                                    // before the UI is rebound, the same order
                                    // observeContentUpdates uses.
                                    currentContent.refresh();
                                }
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.CompletableObserver() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // Update UI for like
                            try {
                                // updateLikeState runs before bindApplaudState, so the icon ends
                                // up reflecting currentContent itself even if a pending like made
                                // updateLikeState draw the icon from a temporary copy.
                                if (action == 9) {
                                    updateLikeState(currentContent);
                                    bindApplaudState(currentContent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            logError(e);
                        }
                    });
        }
    };

    /**
     * Only the id and type are stored, so the screen stays empty until fetchContent's request
     * returns. onCreate reads both values back under the same keys.
     */
    public static RecognitionDetailFragment newInstanceByIds(int contentId, int contentType) {
        RecognitionDetailFragment fragment = new RecognitionDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_content_id", contentId);
        args.putInt("CONTENT_TYPE", contentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the content as well as its id and type. setupViews binds it immediately, and the
     * refetch targets the same item with the content's own type.
     */
    public static RecognitionDetailFragment newInstanceWithContent(Content content) {
        RecognitionDetailFragment fragment = new RecognitionDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_content_id", content.getId());
        args.putInt("CONTENT_TYPE", content.getType());
        args.putParcelable("extra_content", content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the link data and the flag. onCreate then takes contentType from the link data,
     * and fetchContent sends the link's content id and params unchanged.
     */
    public static RecognitionDetailFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
        RecognitionDetailFragment fragment = new RecognitionDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_deep_link_data", deepLinkData);
        args.putBoolean("is_from_deep_link", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognition_detail;
    }

    /**
     * Loads the html contents to the web view
     *
     * @param content represents the content
     */
    private void loadHtml(String content) throws UnsupportedEncodingException {
        // The HTML is turned into UTF-8 bytes, encoded as Base64 and loaded with the base64 flag,
        // so characters such as # or % and non-ASCII text reach the WebView unchanged instead of
        // being read as URL syntax. Each call clears the cache, disk files included, and paints
        // the background white, which replaces the transparent background set in setupViews.
        webView.clearCache(true);
        webView.setBackgroundColor(getResources().getColor(ColorIds.white));

        String encodedHtml = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
    }

    /**
     * Binds the recognition type image.
     *
     * @param content represents the content
     */
    private void bindRecognitionImage(Content content) throws Exception {
        // Requires both a recognition type and a non-empty image URL; otherwise the view is
        // hidden. A tap opens the drag-to-dismiss viewer with a one-item list at index 0, using
        // the tapped image view for the transition.
        if (content.getRecognitionType() != null && !TextUtils.isEmpty(content.getRecognitionType().getImageUrl())) {
            recognitionTypeImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(getContext(), content.getRecognitionType().getImageUrl(), recognitionTypeImageView);

            recognitionTypeImageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MediaData> dragableImages = new ArrayList<>();
                    MediaData data = new MediaData();
                    data.setId(content.getId());
                    data.setUrl(content.getRecognitionType().getImageUrl());
                    dragableImages.add(data);
                    DragToDismissActivity.start(getActivity(), dragableImages, content.getId(), 0, recognitionTypeImageView);
                }
            }));
        } else {
            recognitionTypeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the recognition by.
     *
     * @param content represents the content
     */
    private void bindRecognizedBy(Content content) throws Exception {
        // The row is hidden when there is no creator or when the content hides its recognizer. The
        // label shows the name with last initials, while the avatar gets the full name from
        // Utilities.getName together with the profile image. Avatar and label both route taps to
        // onClick, which opens the creator's profile from currentContent.
        if (content.getCreatedBy() == null || content.isRecognizedByHidden()) {
            recognisedByLayout.setVisibility(View.GONE);
        } else {
            recognisedByLayout.setVisibility(View.VISIBLE);
            postedByView.setText(getString(StringResourceIds.recognized_by));
            nameView.setText(Utilities.getNameWithLastInitials(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()));
            userImageView.setVisibility(View.VISIBLE);
            userImageView.setNameAndImageUrl(Utilities.getName(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()), content.getCreatedBy().getProfileImage());
            userImageView.setOnClickListener(new ClickListenerWrapper(this));
            nameView.setOnClickListener(new ClickListenerWrapper(this));
        }
    }

    @Override
    public Class<ContentViewModel2> getViewModelClass() {
        return ContentViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onThemeUpdated() {

    }

    /**
     * Binds the User list of recognized users
     *
     * @param content represents the content
     */
    private void bindRecognizedUsers(Content content) throws Exception {
        // A null or empty list hides the whole section. Otherwise the list is drawn in RECOGNITION
        // mode with the title colour, and this fragment receives user taps through onUserClick.
        if (content.getRecognizedUsers() == null || content.getRecognizedUsers().isEmpty()) {
            recognisedUserListLayout.setVisibility(View.GONE);
        } else {
            recognisedUserListLayout.setVisibility(View.VISIBLE);
            recognizedUserView.setVisibility(View.VISIBLE);
            recognizedUserView.setUpFlow(RecognizedUserView.ListType.RECOGNITION, getResources().getColor(ColorIds.title_color), this, content.getRecognizedUsers());
        }
    }

    /**
     * Binds the web content.
     *
     * @param content represents the content
     */
    private void bindWebContent(Content content) throws Exception {
        // Visibility comes from the content even when the HTML is empty. In that case nothing is
        // loaded, so the WebView keeps whatever page it already showed.
        webView.setVisibility(content.getHtmlVisibility());

        if (!TextUtils.isEmpty(content.getHtmlContent())) {
            // Removes every escaped quote entity, written as backslash followed by &quot;, before
            // loading the HTML.
            loadHtml(content.getHtmlContent().replace("\\&quot;", ""));
        }
    }

    /**
     * Binds the attachments.
     *
     * @param content represents the content
     */
    private void bindAttachments(Content content) throws Exception {
        // A null or empty list hides the attachments. Otherwise every bind sets a fresh vertical
        // LinearLayoutManager and a new adapter, and tells the adapter whether downloads are
        // allowed for this content.
        if (content.getAttachments() == null || content.getAttachments().isEmpty()) {
            attachmentsRecyclerView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            attachmentsRecyclerView.setVisibility(View.VISIBLE);
            attachmentsRecyclerView.setLayoutManager(layoutManager);
            attachmentsRecyclerView.setAdapter(new ContentAttachmentAdapter(getActivity(), content.getAttachments(), content.isCanDownloadAttachment()));
        }
    }

    /**
     * Updates the like state
     *
     * @param content represents the content
     */
    private void updateLikeState(final Content content) throws Exception {
        try {
            // The default summary comes from the content itself and is replaced below only while a
            // like request is in flight. Observable.just evaluates its argument immediately on the
            // calling thread. subscribeOn and observeOn only affect delivery, and onNext runs on
            // the main thread.
            io.reactivex.Observable<String> flowable = io.reactivex.Observable.just(SessionManager.getLikeSummary(content));

            // While a request is pending, the screen shows the result that request is expected to
            // produce. That result is built on a throwaway Content, so currentContent's like
            // fields stay unchanged until observeContentUpdates copies in the view model's answer.
            if (content.isLikeInProgress()) {
                if (content.isLiked()) { //if already liked then decrement
                    // Example: a liked post with count 5 gives a copy with liked false and count
                    // 4, so bindApplaudState below shows the outline icon.
                    Content contentClone = new Content();
                    contentClone.setLiked(false);
                    contentClone.setLikeCount(content.getLikeCount() - 1); // decrement
                    contentClone.setRecognizedUsers(content.getRecognizedUsers());

                    // update Apllaud Image
                    bindApplaudState(contentClone);

                    // If the copy has no liked-users list, it gets a new ArrayList filled from the
                    // original. Removals below therefore change only the copy's list and never the
                    // list held by content.
                    if (contentClone.getLikedUsers() == null) {
                        contentClone.setLikedUsers(new ArrayList<UserData>());
                        contentClone.getLikedUsers().addAll(content.getLikedUsers());
                    }

                    // The current user is removed only when the list holds one or two users and
                    // that user is among them; with three or more users, nothing is removed.
                    // Example: ids [7, 12] with current user 7 removes index 0 and leaves [12],
                    // and a single entry [7] leaves an empty list.
                    if (!contentClone.getLikedUsers().isEmpty()) {
                        if (contentClone.getLikedUsers().size() == 1 && contentClone.getLikedUsers().get(0).getId() == AppPreferences.getUser(getContext()).getId()) {
                            contentClone.getLikedUsers().remove(0);
                        } else if (contentClone.getLikedUsers().size() == 2) {
                            if (contentClone.getLikedUsers().get(0).getId() == AppPreferences.getUser(getContext()).getId()) {
                                contentClone.getLikedUsers().remove(0);
                            } else if (contentClone.getLikedUsers().get(1).getId() == AppPreferences.getUser(getContext()).getId()) {
                                contentClone.getLikedUsers().remove(1);
                            }
                        }
                    }
                    flowable = io.reactivex.Observable.just(SessionManager.getLikeSummary(contentClone));
                } else {
                    // Example: an unliked post with count 5 gives a copy with liked true and count
                    // 6, and the filled icon. The current user is then added to the copied
                    // liked-users list before the summary is built.
                    Content contentClone = new Content();
                    contentClone.setLiked(true);
                    contentClone.setLikeCount(content.getLikeCount() + 1);  // increment

                    if (contentClone.getLikedUsers() == null) {
                        contentClone.setLikedUsers(new ArrayList<UserData>());
                        contentClone.getLikedUsers().addAll(content.getLikedUsers());
                    }
                    contentClone.setRecognizedUsers(content.getRecognizedUsers());

                    // update Apllaud Image
                    bindApplaudState(contentClone);

                    // The user is inserted at index 0, after the icon is bound, so the current
                    // user leads the list passed to getLikeSummary.
                    contentClone.getLikedUsers().add(0, AppPreferences.getUser(getContext()));
                    flowable = io.reactivex.Observable.just(SessionManager.getLikeSummary(contentClone));
                }
            }

            flowable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<String>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        }

                        @Override
                        public void onNext(String userSummary) {
                            try {
                                // An empty summary hides both the summary row and the divider. A
                                // non-empty summary shows the divider and sets the row's
                                // visibility from content.getLikesVisibility. Here content is the
                                // method argument, not the copy, so visibility follows the
                                // original post.
                                if (!TextUtils.isEmpty(userSummary)) {
                                    likeUserSummaryView.setText(userSummary);
                                    likeSummaryLayout.setVisibility(content.getLikesVisibility());
                                    setDividerVisible(true);
                                } else {
                                    setDividerVisible(false);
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
     * Hide and show divider view
     *
     * @param isVisible represents boolean value
     */
    private void setDividerVisible(boolean isVisible) throws Exception {
        if (isVisible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the like state
     *
     * @param content represents the content
     */
    private void bindApplaudState(final Content content) throws Exception {
        // The whole applaud row follows the content's likes visibility. The count icon and label
        // are reset on every call, and only the applause icon depends on isLiked. This method is
        // called with real content and also with the temporary copies from updateLikeState.
        likeLayout.setVisibility(content.getLikesVisibility());
        userLikedImageView.setImageResource(DrawableRes.ic_applause_count);
        likeTextView.setText(getContext().getResources().getString(StringResourceIds.applaud));
        if (content.isLiked()) {
            likeImageView.setImageDrawable(applaudFilledDrawable);
        } else {
            likeImageView.setImageDrawable(applaudDrawable);
        }
    }

    /**
     * Binds content title.
     *
     * @param content represents content object
     */
    private void bindTitleText(Content content) throws Exception {
        // Visibility and text both come from the content; the text is set even when the title is
        // hidden.
        titleView.setVisibility(content.getTitleVisibility());
        titleView.setText(content.getTitle());
    }

    /**
     * Binds the image and video media
     *
     * @param content represents content object
     */
    private void bindMediaImages(Content content) throws Exception {
        // Three Glide targets, one for each image view that can show media. On load, each target
        // shows the bitmap after BitmapUtils.prepare, then starts an asynchronous Blurry pass with
        // radius 10 and sampling 8 that draws a blurred copy into the same view. Load start and
        // load failure keep the default behaviour, clearing does nothing, and exceptions are
        // printed.
        com.bumptech.glide.request.target.CustomTarget<Bitmap> imageTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        singleImageView.setImageBitmap(BitmapUtils.prepare(resource));
                        jp.wasabeef.blurry.Blurry.with(RecognitionDetailFragment.this.getActivity()).async().radius(10).sampling(8).from(BitmapUtils.prepare(resource)).into(singleImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }
        };

        com.bumptech.glide.request.target.CustomTarget<Bitmap> imageTarget2 = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        imageView.setImageBitmap(BitmapUtils.prepare(resource));
                        jp.wasabeef.blurry.Blurry.with(RecognitionDetailFragment.this.getActivity()).async().radius(10).sampling(8).from(BitmapUtils.prepare(resource)).into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }
        };

        com.bumptech.glide.request.target.CustomTarget<Bitmap> videoImageTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        videoImageView.setImageBitmap(BitmapUtils.prepare(resource));
                        jp.wasabeef.blurry.Blurry.with(RecognitionDetailFragment.this.getActivity()).async().radius(10).sampling(8).from(BitmapUtils.prepare(resource)).into(videoImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }
        };

        // Choice of case: an image URL plus a video thumbnail uses the two-pane layout. An image
        // alone uses singleImageView with the image's aspect ratio. A thumbnail alone uses
        // singleImageView with the video's aspect ratio and the play icon. With neither, all three
        // views are hidden. Example: an image URL with a null video takes the image-only branch.
        if (!TextUtils.isEmpty(content.getImageUrl()) && null != content.getVideo()
                && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
            // both media
            singleImageView.setVisibility(View.GONE);

            multipleMediaLayout.setVisibility(View.VISIBLE);
            // In the two-pane layout, the video pane plays the video and the image pane opens the
            // image viewer.
            videoImageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));


            imageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showMediaDialog(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));


            // Both loads start together and finish independently, and each target fills only its
            // own pane.
            ImageLoader.getInstance().loadBitmap(getContext(), content.getImage().getUrl(), imageTarget2);
            ImageLoader.getInstance().loadBitmap(getContext(), content.getVideo().getThumbnailUrl(), videoImageTarget);
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            // image only
            multipleMediaLayout.setVisibility(View.GONE);
            singleImageView.setVisibility(View.VISIBLE);
            singleImageView.setAspectRatio(content.getImage().getAspectRatio());

            singleImageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showMediaDialog(singleImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

            ImageLoader.getInstance().loadBitmap(getContext(), content.getImage().getUrl(), imageTarget);
        } else if (null != content.getVideo()
                && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
            // video only
            multipleMediaLayout.setVisibility(View.GONE);
            singleImageView.setVisibility(View.VISIBLE);
            videoPlayImageView.setVisibility(View.VISIBLE);
            singleImageView.setAspectRatio(content.getVideo().getAspectRatio());
            // The thumbnail goes through imageTarget, the same target as the image-only case,
            // because both draw into singleImageView. Here a tap plays the video instead of
            // opening the viewer.
            ImageLoader.getInstance().loadBitmap(getContext(), content.getVideo().getThumbnailUrl(), imageTarget);

            singleImageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } else {
            multipleMediaLayout.setVisibility(View.GONE);
            videoPlayImageView.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the reward text.
     *
     * @param content represents the content.
     */
    private void bindRewardText(Content content) throws Exception {
        // Priority order: a reward claim wins over points, and with neither the line is hidden.
        // For a claim whose reward-type flag is true, the amount uses the given string when the
        // current user created the post and the received string otherwise. Other claims show their
        // own description.
        if (null != content.getRewardClaim()) {
            rewardView.setVisibility(View.VISIBLE);
            if (content.getRewardClaim().isTangoReward()) {
                //Tango Reward
                String price = content.getRewardClaim().getTangoAmount();
                if ((content.getCreatedBy() != null) && (content.getCreatedBy().getId() == AppPreferences.getUserId())) {
                    rewardView.setText(getResources().getString(StringResourceIds.given_tango_reward, price));
                } else {
                    rewardView.setText(getResources().getString(StringResourceIds.received_tango_reward, price));
                }
            } else {
                rewardView.setText(content.getRewardClaim().getDescription());
            }
        } else if (content.getPoints() != 0) {
            // Any nonzero points value, negative included, shows the line. Example: 50 points on a
            // post the current user created formats the given-points string with 50, and on anyone
            // else's post the received-points string.
            rewardView.setVisibility(View.VISIBLE);
            String descFormat = "";
            if ((content.getCreatedBy() != null) && (content.getCreatedBy().getId() == AppPreferences.getUserId())) {
                descFormat = getResources().getString(StringResourceIds.given_points, content.getPoints());
            } else {
                descFormat = getResources().getString(StringResourceIds.received_points, content.getPoints());
            }
            rewardView.setText(descFormat);
        } else {
            rewardView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the date.
     *
     * @param content represents content object
     */
    private void bindDate(Content content) throws NullPointerException {
        // Visibility and formatted text both come from the content; a null content fails on the
        // first call with the declared NullPointerException.
        dateView.setVisibility(content.getDateVisibility());
        dateView.setText(content.getFormattedDate());
    }

    /**
     * Binds the comment layout
     *
     * @param content represents the content.
     */
    private void bindCommentLayout(Content content) throws Exception {
        // Only visibility is set here; taps on this layout are handled in onClick, which opens the
        // comments screen.
        commentLayout.setVisibility(content.getCommentsVisibility());
    }

    /**
     * Binds the comment count
     *
     * @param content represents the content.
     */
    private void bindCommentCount(Content content) throws Exception {
        // The content's comment visibility is applied first, then a count of 0 or less overrides
        // it to GONE. commentCountReceiver later updates the same view with the same plural
        // format.
        commentCountView.setVisibility(content.getCommentsVisibility());

        if (content.getCommentCount() > 0) {
            String commmetCountText = getResources().getQuantityString(PluralsIds.plurals_comment, content.getCommentCount(), content.getCommentCount());
            commentCountView.setText(commmetCountText);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds share button
     *
     * @param content represents the content
     */
    private void bindShareButton(Content content) throws Exception {
        // The button shows when either share path is available: the content allows external
        // sharing, or feed sharing is enabled. onShareClicked tests the same two conditions, so
        // the two methods must change together.
        if (content.isCanShareExternally() || SessionManager.isFeedShareEnabled(getContext())) {
            internalShareLayout.setVisibility(View.VISIBLE);
            shareImageView.setImageDrawable(getResources().getDrawable(DrawableRes.ic_share));
        } else {
            internalShareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void retry() {
        // Refetches only when shouldShowToast is false, which happens only when neither initial
        // nor current content exists, meaning nothing has been shown yet.
        try {
            if (!shouldShowToast()) {
                fetchContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the recycler view to display the list of media files
     *
     * @param content represents the content
     */
    private void bindMediaList(Content content) throws Exception {
        // Null or empty media hides the grid. Otherwise setupMediaList builds a new layout manager
        // and adapter on every bind.
        if (content.getMedia() != null && !content.getMedia().isEmpty()) {
            mediaRecyclerView.setVisibility(View.VISIBLE);
            setupMediaList(content);
        } else {
            mediaRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setupMediaList(Content content) {
        // Uses FlexboxLayoutManager direction 0. The justify-content value is 2 (center).
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity(), 0);
        manager.setJustifyContent(2);
        mediaRecyclerView.setLayoutManager(manager);
        // The adapter is attached 10 ms later through a Handler on the calling thread's looper,
        // after the layout manager has already been set. The Runnable captures this bind's
        // content, so each later bind posts its own adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaRecyclerView.setAdapter(new MediaGridAdapter(content.getMedia(), getContext(), RecognitionDetailFragment.this, ""));
            }
        }, 10);
    }

    @Override
    public void onMediaClick(int contentId, View view) {
        // The list comes from mediaContent, set by the last bindContent. A single video item opens
        // the video player directly. A single image item, or any list of two or more, opens the
        // drag-to-dismiss viewer with every item, and video items are marked and given their video
        // URL. The contentId argument, which shadows the field, is passed as the viewer's fourth
        // argument. Null or empty media does nothing.
        try {
            if (null != mediaContent.getMedia() && mediaContent.getMedia().size() == 1) {
                if (mediaContent.getMedia().get(0).isVideo()) {
                    VideoPlayerActivity.start(getActivity(),
                            mediaContent.getMedia().get(0).getVideoUrl());
                } else {
                    ArrayList<MediaData> dragableImages = new ArrayList<>();
                    for (int i = 0; i < mediaContent.getMedia().size(); i++) {
                        MediaData data = new MediaData();
                        data.setId(mediaContent.getMedia().get(i).getId());
                        data.setUrl(mediaContent.getMedia().get(i).getUrl());
                        if (mediaContent.getMedia().get(i).isVideo()) {
                            data.setVideo(true);
                            data.setVideoUrl(mediaContent.getMedia().get(i).getVideoUrl());
                        }
                        dragableImages.add(data);
                    }
                    DragToDismissActivity.start(getActivity(), dragableImages, mediaContent.getId(), contentId, view);
                }
            } else if (null != mediaContent.getMedia() && !mediaContent.getMedia().isEmpty()) {
                ArrayList<MediaData> dragableImages = new ArrayList<>();
                for (int i = 0; i < mediaContent.getMedia().size(); i++) {
                    MediaData data = new MediaData();
                    data.setId(mediaContent.getMedia().get(i).getId());
                    data.setUrl(mediaContent.getMedia().get(i).getUrl());
                    if (mediaContent.getMedia().get(i).isVideo()) {
                        data.setVideo(true);
                        data.setVideoUrl(mediaContent.getMedia().get(i).getVideoUrl());
                    }
                    dragableImages.add(data);
                }
                DragToDismissActivity.start(getActivity(), dragableImages, mediaContent.getId(), contentId, view);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public boolean shouldShowToast() {
        // Equivalent to initialContent != null || currentContent != null, so it is true once any
        // content has been available to bind.
        return initialContent != null ? true : currentContent != null;
    }


    @Override
    public void onMediaItemClick(int position) {
        // Acts only for two or more items, and opens the list viewer at the tapped position with
        // the creator's first name. Lists of zero or one item do nothing here, and exceptions,
        // including a missing creator, are printed.
        try {
            if (null != mediaContent && null != mediaContent.getMedia() && mediaContent.getMedia().size() > 1) {
                ArrayList<MediaData> dragableImages = new ArrayList<>();
                for (int i = 0; i < mediaContent.getMedia().size(); i++) {
                    MediaData data = new MediaData();
                    data.setId(mediaContent.getMedia().get(i).getId());
                    data.setUrl(mediaContent.getMedia().get(i).getUrl());
                    if (mediaContent.getMedia().get(i).isVideo()) {
                        data.setVideo(true);
                        data.setVideoUrl(mediaContent.getMedia().get(i).getVideoUrl());
                    }
                    dragableImages.add(data);
                }
                DragToDismissListActivity.start(getActivity(), dragableImages, mediaContent.getId(), mediaContent.getCreatedBy().getFirstName(), position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // When there is no bundle, the ids stay 0 and both content fields stay null. The deep-link
        // branch runs after the id reads, so its content type replaces CONTENT_TYPE. The
        // is_from_deep_link flag is read only when link data is present.
        if (getArguments() != null) {
            initialContent = getArguments().getParcelable("extra_content");
            contentId = getArguments().getInt("extra_content_id");
            contentType = getArguments().getInt("CONTENT_TYPE");
            if (initialContent != null) {
                currentContent = initialContent;
            }

            if (getArguments().containsKey("extra_deep_link_data")) {
                isFromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
                contentType = deepLinkData.getContentType();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews looks up every view in rootView, so it runs after the base call. The same
        // rootView is returned even if setup throws partway, and the error is logged.
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            // set light status bar
            ActionHelper.setStatusBarLight(getContext(), AppPreferences.isLightStatusBar(getContext()));

            setHasOptionsMenu(true);
            setupViews();

        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters both receivers registered in setupViews, so broadcasts stop reaching views
        // that are being destroyed. The null check covers a setupViews failure that happened
        // before the manager was obtained.
        super.onDestroyView();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(commentCountReceiver);
            broadcastManager.unregisterReceiver(contentUpdateReceiver);
        }
    }

    /**
     * Fetches the latest content
     */
    private void fetchContent() {
        // Deep links take precedence and send the link's content id and params unchanged.
        // Otherwise both ids must differ from -1, and an absent id still passes because
        // Bundle.getInt defaults to 0. setupViews binds initialContent before calling this, so a
        // fragment built with content sends that content's origin and, when non-empty, its
        // originTermId.
        if (isFromDeepLink) {
            hideEmptyState();
            viewModel.submitRequest(contentType, deepLinkData.getContentId(), deepLinkData.getParams());
        } else if (contentType != -1 && contentId != -1) {
            hideEmptyState();
            HashMap<String, String> params = new HashMap<>();
            if (mediaContent != null) {
                params.put("origin", mediaContent.getOrigin());
                if (!TextUtils.isEmpty(mediaContent.getOriginTermId())) {
                    params.put("originTermId", mediaContent.getOriginTermId());
                }
            }
            viewModel.submitRequest(contentType, String.valueOf(contentId), params);
        }
    }

    private void setupViews() throws Exception {
        // Both receivers are registered on the activity's LocalBroadcastManager each time the view
        // is created; onDestroyView removes them again.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(commentCountReceiver, new IntentFilter("action_comment_update"));
        broadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));

        titleView = rootView.findViewById(ViewIds.tvTitle);
        likeTextView = rootView.findViewById(ViewIds.text_like);
        dateView = rootView.findViewById(ViewIds.tvDate);
        postedByView = rootView.findViewById(ViewIds.tvPostedBy);
        nameView = rootView.findViewById(ViewIds.tvName);
        rewardView = rootView.findViewById(ViewIds.tvReward);
        // The reward line may wrap to any number of lines.
        rewardView.setMaxLines(Integer.MAX_VALUE);
        likeUserSummaryView = rootView.findViewById(ViewIds.tvLikeUserSummary);
        userNameView = rootView.findViewById(ViewIds.tvUserName);
        commentRichText = rootView.findViewById(ViewIds.tvComment);
        final TextView commentTimeView = rootView.findViewById(ViewIds.tvTime);
        seeMoreCommentsView = rootView.findViewById(ViewIds.tvSeeMoreComments);
        commentCountView = rootView.findViewById(ViewIds.tvCommentCount);
        recognitionTypeImageView = rootView.findViewById(ViewIds.ivRecognitionTypeImage);
        userImageView = rootView.findViewById(ViewIds.ivImageUser);
        singleImageView = rootView.findViewById(ViewIds.ivRecognitionSingleImage);
        userProfileImageView = rootView.findViewById(ViewIds.ivUser);
        likeImageView = rootView.findViewById(ViewIds.ivLike);
        shareImageView = rootView.findViewById(ViewIds.ivShare);
        backImageView = rootView.findViewById(ViewIds.ivBack);
        videoPlayImageView = rootView.findViewById(ViewIds.ivRecognitionVideoPlay);
        userLikedImageView = rootView.findViewById(ViewIds.ivUserLiked);
        imageView = rootView.findViewById(ViewIds.ivRecognitionImage);
        videoImageView = rootView.findViewById(ViewIds.ivRecognitionVideo);
        recognisedByLayout = rootView.findViewById(ViewIds.rlRecognisedBy);
        mediaRecyclerView = rootView.findViewById(ViewIds.rv_mediaView);
        recognisedUserListLayout = rootView.findViewById(ViewIds.rlRecognisedUserList);
        likeSummaryLayout = rootView.findViewById(ViewIds.rlLikeSummary);
        likeLayout = rootView.findViewById(ViewIds.rlLike);
        // The applaud row starts hidden until bindApplaudState applies the content's likes
        // visibility.
        likeLayout.setVisibility(View.GONE);
        commentLayout = rootView.findViewById(ViewIds.rlComment);
        internalShareLayout = rootView.findViewById(ViewIds.rlInternalShare);
        commentLayoutContainer = rootView.findViewById(ViewIds.layout_comment);
        recognizedUserView = rootView.findViewById(ViewIds.rvUserList);

        dividerView = rootView.findViewById(ViewIds.divider1);

        attachmentsRecyclerView = rootView.findViewById(ViewIds.rvAttachment);
        // With nested scrolling off, the attachment list scrolls with the page rather than on its
        // own.
        attachmentsRecyclerView.setNestedScrollingEnabled(false);

        multipleMediaLayout = rootView.findViewById(ViewIds.llMultipleMedia);

        // setup webview
        webView = rootView.findViewById(ViewIds.webview);
        // Example: a default fixed font size of 13 makes the default font size 16.
        webView.getSettings().setDefaultFontSize(webView
                .getSettings().getDefaultFixedFontSize() + 3);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // ACTION_MOVE events are consumed so the WebView does not scroll itself. Down and up
        // events still pass through, so taps on links reach DetailWebViewClient.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }

                return false;
            }
        });

        webView.setDrawingCacheEnabled(false);
        // Colour 0 is fully transparent; loadHtml later paints the background white.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new DetailWebViewClient());

        // Used only for the trackEvent calls on external shares and link clicks.
        analyticsViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);

        applaudFilledDrawable = getResources().getDrawable(DrawableRes.ic_applaud_fill);
        applaudDrawable = getResources().getDrawable(DrawableRes.ic_applaud_icon);


        // All five link kinds are detected in the comment text and drawn in the same username
        // colour.
        commentRichText.setModes(
                LinkMode.MODE_HASHTAG,
                LinkMode.MODE_MENTION,
                LinkMode.MODE_URL,
                LinkMode.MODE_EMAIL,
                LinkMode.MODE_PHONE
        );
        commentRichText.setHashtagModeColor(androidx.core.content.ContextCompat.getColor(getContext(), (ColorIds.contentCommentUsernameColor)));
        commentRichText.setMentionModeColor(androidx.core.content.ContextCompat.getColor(getContext(), (ColorIds.contentCommentUsernameColor)));
        commentRichText.setUrlModeColor(androidx.core.content.ContextCompat.getColor(getContext(), (ColorIds.contentCommentUsernameColor)));
        commentRichText.setEmailModeColor(androidx.core.content.ContextCompat.getColor(getContext(), (ColorIds.contentCommentUsernameColor)));
        commentRichText.setPhoneModeColor(androidx.core.content.ContextCompat.getColor(getContext(), (ColorIds.contentCommentUsernameColor)));

        // Each listener wraps this fragment, so every tap here lands in onClick, which tells the
        // views apart by identity.
        rewardView.setOnClickListener(new ClickListenerWrapper(this));
        likeSummaryLayout.setOnClickListener(new ClickListenerWrapper(this));
        likeLayout.setOnClickListener(new ClickListenerWrapper(this));
        internalShareLayout.setOnClickListener(new ClickListenerWrapper(this));
        commentLayout.setOnClickListener(new ClickListenerWrapper(this));
        seeMoreCommentsView.setOnClickListener(new ClickListenerWrapper(this));
        userNameView.setOnClickListener(new ClickListenerWrapper(this));
        userProfileImageView.setOnClickListener(new ClickListenerWrapper(this));
        commentLayoutContainer.setOnClickListener(new ClickListenerWrapper(this));
        backImageView.setOnClickListener(new ClickListenerWrapper(this));
        commentCountView.setOnClickListener(new ClickListenerWrapper(this));

        backImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        // Binding the passed content now shows it before the network reply. The fetch below still
        // runs, and the getContent observer rebinds with the newer data.
        if (initialContent != null) {
            bindContent(initialContent);
        }

        // All observers are tied to the view lifecycle, so they stop with the view and are
        // attached anew on each onCreateView.
        observeLoading();
        observeContent();
        observeContentUpdates();
        observeShare();
        observeErrors();

        // fetch latest content
        fetchContent();
    }

    @Override
    public void onClick(View view) {
        try {
            // Every branch reads currentContent, so a tap before any content is available throws
            // and the exception is logged by the catch below.
            if (view == nameView || view == userImageView) {
                ArrayList<ElementPair<View, String>> transitionViews = new ArrayList<>();
                navigationListener.navigate(ProfileFragment.newInstanceForUser(getActivity(), currentContent.getCreatedBy().getId(), false), transitionViews);
            } else if (view == rewardView) {
                // Reward taps act only when there is a claim and a known creator, and the current
                // user is not that creator. For example, a creator tapping a reward they gave does
                // nothing.
                if ((currentContent.getRewardClaim() != null) && (currentContent.getCreatedBy() != null)
                        && (currentContent.getCreatedBy().getId() != AppPreferences.getUserId())) {

                    // Claims with the reward-type flag set open the claim screen unless already
                    // redeemed, in which case a toast is shown instead. All other claims open the
                    // claimed-reward detail with -1 and false.
                    if (currentContent.getRewardClaim().isTangoReward()) {
                        if (!currentContent.getRewardClaim().isRedeemed()) {
                            ArrayList<ElementPair<View, String>> transitionViews = new ArrayList<>();
                            navigationListener.navigate(TangoRewardFragment.newClaimInstance(currentContent.getRewardClaim().getId(), currentContent.getRewardClaim().getLabel()),
                                    transitionViews);
                        } else {
                            Toast.makeText(getContext(), getContext().getResources()
                                    .getString(StringResourceIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ArrayList<ElementPair<View, String>> transitionViews = new ArrayList<>();
                        navigationListener.navigate(ClaimedRewardDetailFragment.newInstance(
                                currentContent.getRewardClaim().getId(), -1, false), transitionViews);
                    }
                }
            } else if (view == likeSummaryLayout) {
                // This branch and the comments branch below build the same extras and differ only
                // in extra_is_for_comment, which is false here and true there.
                Bundle extras = new Bundle();
                extras.putParcelable("extra_content", currentContent);
                extras.putInt("extra_id", currentContent.getId());
                extras.putBoolean("extra_is_for_comment", false);
                extras.putBoolean("extra_can_like", ActionHelper.canLike(currentContent));
                extras.putBoolean("extra_is_liked", currentContent.isLiked());
                extras.putBoolean("extra_can_comment", ActionHelper.canComment(currentContent));
                extras.putBoolean("extra_can_view_comment", ActionHelper.canViewComment(currentContent));
                extras.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                extras.putString("extra_label", currentContent.getTitle());
                extras.putInt("CONTENT_TYPE", currentContent.getType());
                CommentsAndLikesActivity.start(getActivity(), extras);
            } else if (view == likeLayout) {
                // likeInProgress blocks repeat taps until observeContentUpdates clears it. The
                // flag is set before updateLikeState so the optimistic branch runs, and the
                // request is sent only after the screen already shows the expected count.
                if (!currentContent.isLikeInProgress()) {
                    currentContent.setLikeInProgress(true);
                    updateLikeState(currentContent);
                    viewModel.likeContent(currentContent);
                }
            } else if (view == internalShareLayout) {
                onShareClicked();
            } else if (view == commentLayout || view == seeMoreCommentsView || view == commentLayoutContainer || view == commentCountView) {
                Bundle extras = new Bundle();
                extras.putParcelable("extra_content", currentContent);
                extras.putInt("extra_id", currentContent.getId());
                extras.putBoolean("extra_is_for_comment", true);
                extras.putBoolean("extra_can_like", ActionHelper.canLike(currentContent));
                extras.putBoolean("extra_is_liked", currentContent.isLiked());
                extras.putBoolean("extra_can_comment", ActionHelper.canComment(currentContent));
                extras.putBoolean("extra_can_view_comment", ActionHelper.canViewComment(currentContent));
                extras.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                extras.putString("extra_label", currentContent.getTitle());
                extras.putInt("CONTENT_TYPE", currentContent.getType());
                CommentsAndLikesActivity.start(getActivity(), extras);
            } else if (view == userNameView || view == userProfileImageView) {
                // Opens the profile of the author of the first entry in currentContent's comment
                // list.
                ArrayList<ElementPair<View, String>> transitionViews = new ArrayList<>();
                navigationListener.navigate(ProfileFragment.newInstanceForUser(getActivity(),
                        currentContent.getComments().get(0).getUser().getId(), false), transitionViews);
            } else if (view == backImageView) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    private void observeContent() throws Exception {
        viewModel.getContent().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    // Each emission replaces currentContent before binding, so click handlers and
                    // later like results act on the fetched object. invalidateOptionsMenu asks the
                    // activity to rebuild its menu for the new content.
                    refreshDashboard();
                    hideEmptyState();
                    currentContent = content;

                    getActivity().invalidateOptionsMenu();
                    bindContent(content);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    private void observeContentUpdates() throws Exception {
        viewModel.getLikeResult().observe(getViewLifecycleOwner(), new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    // The like fields from the result are copied onto currentContent instead of
                    // replacing it, so the other fields from the last fetch are kept.
                    // likeInProgress is cleared before updateLikeState so the summary comes from
                    // the real data. The broadcast with code 9 reaches other screens and this
                    // fragment's own contentUpdateReceiver.
                    currentContent.setLiked(content.isLiked());
                    currentContent.setLikeCount(content.getLikeCount());
                    currentContent.setLikeDetails(content.getLikeDetails());
                    currentContent.setLikeStatus(content.getLikeStatus());
                    currentContent.setLikedUsers(content.getLikedUsers());
                    currentContent.setLikeInProgress(false);
                    currentContent.refresh();

                    bindApplaudState(currentContent);
                    updateLikeState(currentContent);
                    broadcastContentUpdate(currentContent, 9);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Observes the errors.
     */
    private void observeErrors() throws Exception {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Errors go straight to the inherited handleError, without the try/catch the other
                // observers use.
                handleError(throwable);
            }
        });
    }

    private void observeShare() {
        viewModel.getExternalShare().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    // isLiking decides where the fetched share URL goes. When true, it is shared
                    // to the feed. When false, it goes out as a plain-text share with an analytics
                    // event. recognizeContent and unrecognizeContent set the flag just before they fetch.
                    if (isLiking) {
                        currentContent.setShareLink(externalShare.getShareUrl());
                        SessionManager.shareToFeed(getActivity(), currentContent);
                    } else {
                        // Example: the title Team win and a share URL U produce the text Team win
                        // U, with one space between the title and the URL.
                        SessionManager.shareText(getActivity(), currentContent.getTitle() + " " + externalShare.getShareUrl());
                        analyticsViewModel.trackEvent(String.valueOf(currentContent.getId()), "content-share");
                    }

                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    private void observeLoading() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleLoadingState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    private void handleLoadingState(LoadingState state) throws Exception {
        // A null state makes the switch throw, and the observer logs the exception; any state not
        // listed here does nothing.
        switch (state) {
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

    private void bindContent(Content content) throws Exception {
        // mediaContent is set first because the media callbacks read it. updateLikeState runs
        // before bindApplaudState, so when a like is pending the icon first shows the copy's state
        // and is then reset to the content's own isLiked.
        mediaContent = content;
        bindTitleText(content);
        bindDate(content);
        bindMediaImages(content);
        bindRecognitionImage(content);
        bindRecognizedBy(content);
        bindRewardText(content);
        bindRecognizedUsers(content);
        bindWebContent(content);
        bindAttachments(content);
        updateLikeState(content);
        bindApplaudState(content);
        bindCommentLayout(content);
        bindCommentCount(content);
        bindShareButton(content);
        bindMediaList(content);
    }

    /**
     * Plays video
     */
    private void playVideo() throws Exception {
        try {
            // Reads currentContent's video. A missing video throws, and the exception is printed
            // here, so callers' own catch blocks never see it.
            VideoPlayerActivity.start(getActivity(), currentContent.getVideo().getVideoUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog screen to show the media
     *
     * @param view represents the view
     */
    private void showMediaDialog(View view) throws Exception {
        // Always builds a single item at index 0, with the content's image URL when non-empty and
        // no URL otherwise. The tapped view is passed to the viewer for the transition.
        ArrayList<MediaData> dragableImages = new ArrayList<>();
        MediaData data = new MediaData();
        data.setId(currentContent.getId());
        if (!TextUtils.isEmpty(currentContent.getImageUrl())) {
            data.setUrl(currentContent.getImageUrl());
        }
        dragableImages.add(data);
        DragToDismissActivity.start(getActivity(), dragableImages, currentContent.getId(), 0, view);
    }

    @Override
    public void recognizeContent() {
        try {
            // The returned share URL is handled in observeShare, which reads this flag when it
            // arrives.
            isLiking = true;
            viewModel.fetchExternalShare(currentContent.getId());
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void unrecognizeContent() {
        try {
            isLiking = false;
            viewModel.fetchExternalShare(currentContent.getId());
        } catch (Exception e) {
            logError(e);
        }
    }

    private void onShareClicked() throws Exception {
        // When both share paths are enabled, a dialog lets the user choose. When only one is
        // enabled, that path runs directly: unrecognizeContent for external sharing, recognizeContent for the feed.
        if (currentContent.isCanShareExternally() && SessionManager.isFeedShareEnabled(getContext())) {
            // open share dialog
            final ShareDialogFragment dialog = ShareDialogFragment.newInstance();
            // setListener gives the dialog this fragment as its ShareDialogListener, whose two
            // methods start the two share paths. With neither path enabled, this method does
            // nothing.
            dialog.show((getActivity()).getSupportFragmentManager(), ShareDialogFragment.class.getName());
            dialog.setListener(this);
        } else if (currentContent.isCanShareExternally()) {
            unrecognizeContent();
        } else if (SessionManager.isFeedShareEnabled(getContext())) {
            recognizeContent();
        }
    }

    @Override
    public void onPermissionDenied(int permissionRequestCode) {

    }

    @Override
    public void onUserClick(int contentId, UserData user) {
        try {
            if (currentContent != null) {
                // copy the items
                ArrayList<UserData> users = new ArrayList<>(currentContent.getRecognizedUsers());

                ArrayList<ElementPair<View, String>> transitionViews = new ArrayList<>();
                // Opens the full recognized-user list whichever user was tapped, passing the
                // contentId from the callback and the content title.
                navigationListener.navigate(RecognizedUsersFragment.newInstance(users, contentId, currentContent.getTitle()), transitionViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the changed content to the other screens.
     */
    private void broadcastContentUpdate(Content content, int action) {
        try {
            // Uses the action string that setupViews registers contentUpdateReceiver for. Send
            // failures, such as a null broadcastManager, are logged.
            Intent contentUpdateIntent = new Intent("content_object_update_action");
            contentUpdateIntent.putExtra("extra_content_item", content);
            contentUpdateIntent.putExtra("extra_content_action", action);
            broadcastManager.sendBroadcast(contentUpdateIntent);
        } catch (Exception e) {
            logError(e);
        }
    }


    /**
     * Routes every link the WebView would follow. shouldOverrideUrlLoading returns true on every
     * normal path, so the page never navigates away itself; it returns false only when handling
     * throws.
     */
    private class DetailWebViewClient extends WebViewClient {
        /**
         * Handles the mail or tel links
         *
         * @param url represents link url.
         */
        private void handleMailOrTel(String url) throws Exception {
            // Only mailto: and tel: URLs are acted on, opening the send or dial activity that
            // matches. Any other URL reaching this method is ignored.
            if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }
        }

        /**
         * Handles the link click
         *
         * @param url represents link url.
         */
        private void handleLinkClick(String url) throws Exception {
            try {
                // A non-empty URL opens through SessionManager.openLink and records a
                // content-link-click event for the current content. An empty URL shows the
                // url_not_found toast.
                if (!TextUtils.isEmpty(url)) {
                    SessionManager.openLink(getActivity(), url);
                    analyticsViewModel.trackEvent(String.valueOf(currentContent.getId()), "content-link-click");
                } else {
                    Toast.makeText(getActivity(), getString(StringResourceIds.url_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles the media click
         *
         * @param url represents link url.
         */
        private void handleMediaClick(String url) throws Exception {
            try {
                if (!TextUtils.isEmpty(url)) {
                    // The extension is taken from the URL after Utilities.getFileUrl. png, jpg,
                    // jpeg and gif, in any letter case, open the image viewer with id -1, while
                    // any other extension, for example pdf, goes to openDocument.
                    String extension = Utilities.getFileExtension(Utilities.getFileUrl(url));
                    if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                            || extension.equalsIgnoreCase("gif")) {
                        try {
                            ArrayList<MediaData> dragableImages = new ArrayList<>();
                            MediaData data = new MediaData();
                            data.setId(-1);
                            data.setUrl(url);
                            dragableImages.add(data);
                            DragToDismissActivity.start(getActivity(), dragableImages, -1, -1, webView, false);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    } else {
                        SessionManager.openDocument(getContext(), url, "", false, false);
                    }
                } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The hit test of the last touch decides the route: anchors go to handleLinkClick,
                // images and image links to handleMediaClick, and anything else, or no result at
                // all, to handleMailOrTel.
                WebView.HitTestResult result = view.getHitTestResult();
                if (null != result) {
                    if (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        if (!TextUtils.isEmpty(url)) {
                            handleLinkClick(url);
                        }
                        return true;
                    } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        handleMediaClick(url);
                        return true;
                    } else {
                        handleMailOrTel(url);
                        return true;
                    }
                } else {
                    handleMailOrTel(url);
                    return true;
                }
            } catch (Exception e) {
                logError(e);
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                // Same routing as the String overload, with the URL taken from the request. A null
                // request in the image or fallback branches throws, and the exception is logged
                // before false is returned.
                WebView.HitTestResult result = view.getHitTestResult();
                if (null != result) {
                    if (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        if (null != request && null != request.getUrl()) {
                            handleLinkClick(request.getUrl().toString());
                        }
                        return true;
                    } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        handleMediaClick(request.getUrl().toString());
                        return true;
                    } else {
                        handleMailOrTel(request.getUrl().toString());
                        return true;
                    }

                } else {
                    handleMailOrTel(request.getUrl().toString());
                    return true;
                }
            } catch (Exception e) {
                logError(e);
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // A blank page triggers loading of currentContent's description as HTML. A null
                // url or currentContent throws, and the exception is logged.
                if (url.equalsIgnoreCase("about:blank")) {
                    loadHtml(currentContent.getDescription());
                }
            } catch (Exception e) {
                logError(e);
            }
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Keeps WebViewClient's default handling of SSL errors.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
