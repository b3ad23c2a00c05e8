/*
 * Full-screen activity that shows one wish from the list held by WishViewModel and moves on to the
 * next wish when the user goes back. Each time the view model's current-wish LiveData emits, the
 * content is bound into the views: title, first user, icon, media, description, reward and first
 * comment. Balloons then show for five seconds and a sound effect plays. After four seconds the
 * background music starts and an animation slides the message up and reveals the centre and reward
 * areas. Background music from BirthdayMusicPlayer and the ExoPlayer video share the audio: player
 * state changes and play/pause presses pause the music while video plays and resume it otherwise.
 * The player is built only after the reveal ends, released with its position saved on pause, and
 * rebuilt on resume if one existed.
 */
package com.cybenex.content.wish;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.res.AnimatorIds;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.PluralsIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.util.BirthdayMusicPlayer;
import app.util.PlayerStateAdapter;
import app.util.SoundPlayer;

import app.factory.WishViewModelFactory;
import app.font.FontManager;
import images.BitmapUtils;
import app.util.ImageLoader;
import preferences.AppPreferences;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.cybenex.animationview.BalloonRibbonAnimationView;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.customview.WishImageViewWithFixedWidth;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.network.LoadingState;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.FontConfig;
import com.cybenex.util.Utilities;

import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements three callback roles: Player.EventListener for video state,
 * BirthdayMusicPlayer.CompletionCallback whose onComplete hides the sound toggle, and
 * PlayerStateAdapter.StateCallback whose onStateChanged receives play/pause presses from the video
 * controls. Views are public fields bound in initViews, and clicks on all of them go through
 * onClick.
 */
public class ActivityWish extends BaseActivity<WishViewModel> implements Player.EventListener, BirthdayMusicPlayer.CompletionCallback, PlayerStateAdapter.StateCallback {

    public UserProfileImageView userImage;
    public UserProfileImageView commentedUserImage;
    public AppCompatTextView wishText;
    public AppCompatImageView closeIcon;
    public AppCompatImageView soundIcon;
    public TextView likedText;
    public RichTextView commentText;
    public TextView seeMoreCommentsText;
    public TextView commentUserNameText;
    public TextView descriptionText;
    public TextView duplicateDescriptionText;
    public TextView rewardText;
    public AppCompatImageView icon, leftIcon, rightIcon;
    public WishImageViewWithFixedWidth mediaImage;
    public RelativeLayout messageLayout;
    public RelativeLayout centerLayout;
    public RelativeLayout defaultImageLayout;
    public RelativeLayout commentLayout;
    public LinearLayout rewardLayout;
    /**
     * Background music player, created in initViews and set to null in onDestroy, so every later
     * use must check it.
     */
    public BirthdayMusicPlayer audioController;
    /**
     * Sound effect player, started at the beginning of scheduleAnimation and muted or unmuted
     * together with the music.
     */
    public SoundPlayer animationHelper;
    /**
     * Set by bindMedia when the content has a video or an image. scheduleAnimation reads it to
     * choose between the media and the non-media reveal sequences.
     */
    public boolean isMediaContent;
    /**
     * True only after the video branch of bindMedia. The end of the media reveal starts the player
     * only when this is set.
     */
    public boolean isVideo;
    /**
     * Set in onPause and cleared in onResume. While it is true, updatePlayState does not start the
     * music.
     */
    public boolean isPaused;
    /**
     * Records in onPause whether a player existed, so that onResume rebuilds video only for a
     * screen that had one.
     */
    public boolean wasPaused = false;

    public BalloonRibbonAnimationView balloonAnimation;

    //Media
    public SimpleExoPlayerView playerView;
    /**
     * Null until preparePlayer runs and null again after releasePlayer. onPause tests this to set
     * wasPaused.
     */
    public ExoPlayer player;
    /**
     * Position in milliseconds, saved by releasePlayer and applied with seekTo when the player is
     * built again. It is 0 until the first release.
     */
    public long playbackPosition;
    /**
     * Holds the DefaultTrackSelector that preparePlayer hands to ExoPlayerFactory.
     */
    public TrackSelector mediaSourceFactory;
    /**
     * Built by bindMedia for a video and prepared by preparePlayer and onShown, so it must be set
     * before either of them runs.
     */
    public MediaSource mediaSource;
    /**
     * Data source factory that bindMedia uses to build the progressive media source from the video
     * URL.
     */
    public DataSource.Factory audioDataSourceFactory;


    /**
     * Shows the balloon view and hides it five seconds later. Single.timer waits off the main
     * thread, and observeOn moves the hide back to the main thread, which view changes require.
     * The subscription is not kept, so each call starts its own timer.
     */
    public final void showBalloonsTemporarily() {
        balloonAnimation.setVisibility(View.VISIBLE);
        Single.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Long aLong) {
                        balloonAnimation.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Any failure while binding views or registering observers is only logged, which leaves
        // the screen partly set up.
        try {
            //Init Views
            initViews();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Finds the views, then sets listeners, styling and the player size, and registers the
     * LiveData observers last so that bind callbacks find every view in place. onNewIntent calls
     * this again. Each call creates a new track selector, data source factory, music player and
     * sound player, and adds another set of observers.
     */
    public final void initViews() throws Exception {
        rewardLayout = findViewById(ViewIds.rlReward);
        RelativeLayout mediaLayout = findViewById(ViewIds.rlMedia);
        rewardText = findViewById(ViewIds.tvReward);
        balloonAnimation = findViewById(ViewIds.balloonRibbonAnimationView);
        playerView = findViewById(ViewIds.ep_video_view);
        // The track selector and data source factory are made here, but the player itself is
        // created only in preparePlayer.
        mediaSourceFactory = new DefaultTrackSelector();
        audioDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "simpleAudioApp"));

        // The activity is passed in and implements CompletionCallback; its onComplete hides the
        // sound toggle.
        audioController = new BirthdayMusicPlayer(this);

        animationHelper = new SoundPlayer();
        duplicateDescriptionText = findViewById(ViewIds.tvDuplicateDescription);
        descriptionText = findViewById(ViewIds.tvDescription);
        mediaImage = findViewById(ViewIds.ivMedia);
        icon = findViewById(ViewIds.ivIcon);
        leftIcon = findViewById(ViewIds.ivLeftIcon);
        rightIcon = findViewById(ViewIds.ivRightIcon);
        RelativeLayout parentLayout = findViewById(ViewIds.rlParent);
        defaultImageLayout = findViewById(ViewIds.rlDefaultImage);
        commentLayout = findViewById(ViewIds.rlComment);
        centerLayout = findViewById(ViewIds.rlCenter);
        messageLayout = findViewById(ViewIds.rlMessage);
        userImage = findViewById(ViewIds.ivUser);
        commentedUserImage = findViewById(ViewIds.ivCommentedUserProfile);
        wishText = findViewById(ViewIds.tvWish);
        closeIcon = findViewById(ViewIds.ivClose);
        soundIcon = findViewById(ViewIds.ivSound);
        likedText = findViewById(ViewIds.tvLiked);
        commentText = findViewById(ViewIds.tvComment);
        seeMoreCommentsText = findViewById(ViewIds.tvSeeMoreComments);
        commentUserNameText = findViewById(ViewIds.tvCommentUserName);


        // All six clickable views share the activity's onClick, which tells them apart by
        // reference.
        closeIcon.setOnClickListener(this);
        soundIcon.setOnClickListener(this);
        likedText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        seeMoreCommentsText.setOnClickListener(this);
        rewardText.setOnClickListener(this);

        closeIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.text_color));


        // The comment text links hashtags, mentions, URLs, email addresses and phone numbers. All
        // of them are drawn in the comment username colour, and the text is cut to two lines.
        commentText.setModes(LinkMode.MODE_HASHTAG
                , LinkMode.MODE_MENTION
                , LinkMode.MODE_URL
                , LinkMode.MODE_EMAIL
                , LinkMode.MODE_PHONE);

        commentText.setHashtagModeColor(ContextCompat.getColor(ActivityWish.this, ColorIds.contentCommentUsernameColor));
        commentText.setMentionModeColor(ContextCompat.getColor(ActivityWish.this, ColorIds.contentCommentUsernameColor));
        commentText.setUrlModeColor(ContextCompat.getColor(ActivityWish.this, ColorIds.contentCommentUsernameColor));
        commentText.setEmailModeColor(ContextCompat.getColor(ActivityWish.this, ColorIds.contentCommentUsernameColor));
        commentText.setPhoneModeColor(ContextCompat.getColor(ActivityWish.this, ColorIds.contentCommentUsernameColor));
        commentText.setMaxLine(2);

        descriptionText.setTypeface(FontManager.getInstance().getTypeface(FontConfig.getFontFamily()));
        duplicateDescriptionText.setTypeface(FontManager.getInstance().getTypeface(FontConfig.getFontFamily()));
        wishText.setTypeface(FontManager.getInstance().getTypeface(FontConfig.getFontFamily()));
        // The player view is sized before any content arrives, because its layout params are
        // replaced here.
        sizePlayerView();
        // Observers are registered last. LiveData that already holds a value delivers it once the
        // activity is started, and that delivery starts the whole bind and animation sequence.
        observeLoadingState();
        observeErrors();
        observeTitle();
        observeContent();
    }




    @Override
    public void onStateChanged(boolean playWhenReady) {
        try {
            if (playWhenReady) {
                Utilities.e("playerState", "Play");

                audioController.pause();

            } else {
                Utilities.e("playerState", "Pause");

                if (viewModel.isFlagged()) {
                    audioController.resume(2);

                } else {
                    audioController.resume(1);

                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Delegates to loadWishImageWithCallback; bindMedia calls this method.
     */
    public final void loadWishImage(final String url) {
        loadWishImageWithCallback(url);
    }

    /**
     * Loads the URL through ImageLoader into a Glide CustomTarget. Only onResourceReady changes
     * the view: the bitmap goes through BitmapUtils.prepareForDisplay into mediaImage. A failed
     * load leaves mediaImage as it was, and exceptions in the load call or the display step are
     * only logged.
     */
    public void loadWishImageWithCallback(String url) {
        try {
            CustomTarget<Bitmap> callback = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        try {
                            mediaImage.setImageBitmap(BitmapUtils.prepareForDisplay(resource));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            ImageLoader.getInstance().load(this, url, callback);

        } catch (Exception ex) {
            Utilities.Log(ex);

        }
    }

    public final void observeContent() {
        // Runs the full bind for each emitted wish, and the order matters. Text, user, icon and
        // status bar come first, then bindMedia sets isMediaContent and isVideo, which
        // scheduleAnimation reads last to pick its sequence. One try covers all steps, so an
        // exception skips the binds after it. bindMedia catches its own errors and does not break
        // the chain.
        viewModel.getCurrentWishLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    // Every new wish shows the balloons again for its first five seconds.
                    showBalloonsTemporarily();
                    bindWishText(content);
                    bindUserImage(content);
                    bindIcon();
                    applyStatusBar();
                    bindMedia(content);
                    bindDescription(content);
                    bindReward(content);
                    bindComment(content);
                    scheduleAnimation();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Errors from the view model are passed to handleError from the base class.
                handleError(throwable);
            }
        });
    }

    public final void observeTitle() {
        // The text from getWishTextLiveData becomes the likes label. The view is shown on the
        // first value and stays visible afterwards.
        viewModel.getWishTextLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String title) {
                likedText.setVisibility(View.VISIBLE);
                likedText.setText(title);
            }
        });
    }

    public final void observeLoadingState() {
        // Only LOADING and LOADING_COMPLETED change the loading indicator; any other state is
        // ignored.
        viewModel.getLoadingStateLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                switch (loadingState) {
                    case LOADING:
                        showLoading();
                        break;
                    case LOADING_COMPLETED:
                        hideLoading();
                        break;
                    default:
                        //Do nothing
                }
            }
        });
    }

    /**
     * Starts the video. It is called at the end of the media reveal, after bindMedia has set
     * mediaSource.
     */
    public final void startPlayback() throws Exception {
        preparePlayer(true);
    }

    /**
     * Starts the background music unless the screen is paused, with track 2 when isFlagged is true
     * and track 1 otherwise. It runs on a background thread from the timer in scheduleAnimation.
     * That timer is not disposed in onDestroy, which sets audioController to null, hence the null
     * checks.
     */
    public final void updatePlayState() {
        if (viewModel.isFlagged()) {
            if (audioController != null && !isPaused) {
                audioController.play(2);
            }
        } else {
            if (audioController != null && !isPaused) {
                audioController.play(1);
            }
        }
    }

    /**
     * Width is 70% of Utilities.getWidth minus 10dp, and height keeps 16:9 using integer division.
     * Example: a width of 1080 and 10dp converting to 30 give 756 - 30 = 726, and 726 * 9 / 16 =
     * 408. The cast requires playerView's parent to be a RelativeLayout.
     */
    public final void sizePlayerView() {
        int width = (int) (Utilities.getWidth(this) * 0.7);
        width -= (int) (Utilities.convertDpToPx(this, 10f));
        int height = (width * 9) / 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        playerView.setLayoutParams(layoutParams);
    }

    /**
     * The same description goes into both text views. Only descriptionText takes its visibility
     * from the content; duplicateDescriptionText is revealed by the non-media animation.
     */
    public final void bindDescription(final Content content) throws Exception {
        descriptionText.setVisibility(content.getDescriptionVisibility());
        descriptionText.setText(content.getDescription());
        duplicateDescriptionText.setText(content.getDescription());
    }

    /**
     * A video with a non-empty id wins over an image. The source is built from getVideoUrl but is
     * not prepared until the reveal ends. Neither branch resets isMediaContent or isVideo, so with
     * no video and no image they keep their previous values, which are false on a fresh activity.
     * Failures are logged here so the caller's later binds still run.
     */
    public final void bindMedia(Content content) throws Exception {
        try {
            if (content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getVideoId())) {
                mediaSource = new ProgressiveMediaSource.Factory(audioDataSourceFactory).createMediaSource(Uri.parse((content.getVideo()).getVideoUrl()));
                isMediaContent = true;
                isVideo = true;
                playerView.setVisibility(View.VISIBLE);
                playerView.bringToFront();
            } else if (!TextUtils.isEmpty(content.getImageUrl())) {
                isMediaContent = true;
                isVideo = false;
                mediaImage.setVisibility(View.VISIBLE);
                // The image branch is entered on a non-empty image URL and reads its size and
                // URL from getImage.
                mediaImage.setAspectRatio(content.getImage().getAspectRatio());
                loadWishImage(content.getImage().getImageUrl());
            }
        } catch (Exception e) {
            logException(e);

        }
    }

    /**
     * isFlagged picks the birthday cake icon; otherwise the anniversary icon is used. The same
     * flag picks the music track and the colours passed to the comments screen.
     */
    public final void bindIcon() throws Exception {
        if (viewModel.isFlagged()) {
            icon.setImageResource(DrawableRes.ic_birthday_cake);
        } else {
            icon.setImageResource(DrawableRes.ic_anniversary);
        }
    }

    /**
     * Only the first user is shown. A null or empty list, or a null first entry, leaves userImage
     * unchanged.
     */
    public final void bindUserImage(Content content) throws Exception {
        if (content.getUsers() != null && !content.getUsers().isEmpty() && content.getUsers().get(0) != null) {
            userImage.setNameAndImageUrl(
                    Utilities.getName(content.getUsers().get(0).getFirstName(),
                            content.getUsers().get(0).getLastName()),
                    content.getUsers().get(0).getProfileImageUrl());
        }
    }

    /**
     * Three cases in order: a reward claim, then a non-zero points value, else hidden. A claim for
     * which isTangoReward is true formats its amount into received_tango_reward; other claims show
     * their display text. Example: no claim and 50 points show received_points formatted with 50;
     * no claim and 0 points hide the view.
     */
    public final void bindReward(final Content content) {
        if (content.getRewardClaim() != null) {
            rewardText.setVisibility(View.VISIBLE);
            if (content.getRewardClaim().isTangoReward()) {
                final String tangoAmount = content.getRewardClaim().getTangoAmount();
                rewardText.setText(getResources().getString(StringResourceIds.received_tango_reward, tangoAmount));
            } else {
                rewardText.setText(content.getRewardClaim().getDisplayText());
            }
        } else if (content.getPoints() != 0) {
            rewardText.setVisibility(View.VISIBLE);
            final String receivedPoints = getResources().getString(StringResourceIds.received_points, content.getPoints());
            rewardText.setText(receivedPoints);
        } else {
            rewardText.setVisibility(View.GONE);
        }
    }

    public final void applyStatusBar() throws Exception {
        // Sets a white status bar from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewModel.isFlagged()) {
                getWindow().setStatusBarColor(getResources().getColor(ColorIds.white));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(ColorIds.white));
            }
            // Light status bar icons, which stay readable on white, are only available from API
            // 23.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public final void bindWishText(Content content) throws Exception {
        wishText.setText(content.getTitle());
    }

    /**
     * Starts this activity with the given extras, which reach the view model factory through
     * getIntent. FLAG_ACTIVITY_NEW_TASK is added on API 23 and lower and on API 28 and higher, but
     * not on 24 to 27. onBackPressed uses this method to open the next wish.
     */
    public static void start(final Context context, final Bundle arguments) throws Exception {
        final Intent intent = new Intent(context, ActivityWish.class);
        intent.putExtras(arguments);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Shows only the first comment and its author, and the see-more line counts the others.
     * Example: getCommentCount of 5 gives 4 and the plural string for 4; a count of 1 gives 0 and
     * hides the line, as does any count below 1. A null author leaves the avatar and name from an
     * earlier bind. With no comments all three comment views are hidden.
     */
    public final void bindComment(final Content content) {
        if (content.getComments() != null && !content.getComments().isEmpty()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentUserNameText.setVisibility(View.VISIBLE);
            final UserData user = content.getComments().get(0).getUser();
            if (user != null) {
                commentedUserImage.setNameAndImageUrl(
                        Utilities.getName(user.getFirstName(), user.getLastName()),
                        user.getProfileImageUrl());
            }
            commentText.setCommentAsync(content.getComments().get(0), false);
            if (user != null) {
                commentUserNameText.setText("- " + Utilities.getUserName(user.getFirstName(), user.getLastName()));
            }

            final int count = content.getCommentCount() - 1;
            if (count > 0) {
                final String seeMoreCommentText = getResources().getQuantityString(PluralsIds.plurals_comments_count, count, count);
                seeMoreCommentsText.setVisibility(View.VISIBLE);
                seeMoreCommentsText.setText(seeMoreCommentText);
            } else {
                seeMoreCommentsText.setVisibility(View.GONE);
            }
        } else {
            commentLayout.setVisibility(View.GONE);
            commentUserNameText.setVisibility(View.GONE);
            seeMoreCommentsText.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the sound effect at once, then after four seconds starts the music and runs the
     * reveal. Observable.timer emits on RxJava's computation scheduler by default, and
     * subscribeOn(io) does not move it. So updatePlayState runs off the main thread, and the view
     * work is posted with runOnUiThread. Every new wish schedules another timer.
     */
    public final void scheduleAnimation() {

        animationHelper.play();

        Observable.timer(4, TimeUnit.SECONDS)
                .concatMap(new Function<Long, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Long aLong) throws Exception {

                        updatePlayState();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(userImage, "scaleY", 1f, .9f);
                                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(userImage, "scaleX", 1f, .9f);
                                ObjectAnimator scaleDownUpX = ObjectAnimator.ofFloat(wishText, "scaleY", 1f, .9f);
                                ObjectAnimator scaleDownUpY = ObjectAnimator.ofFloat(wishText, "scaleX", 1f, 1f);

                                // setDuration on the set gives every child 1000 ms, including the
                                // slide-up animator inflated from resources.
                                final AnimatorSet scaleDown = new AnimatorSet();
                                long duration = 1000;

                                scaleDown.setDuration(duration);

                                // Media sequence: slide and scale for 1 s, then the icons fade out
                                // after a 1 s offset over 1 s, then the centre and reward fade in
                                // over 1 s. Only then does a video start. Counting the four-second
                                // timer, video begins about 8 s after the wish is bound.
                                if (isMediaContent) {

                                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(ActivityWish.this, AnimatorIds.wish_slide_up_animator);
                                    objectAnimator.setTarget(messageLayout);
                                    scaleDown.playTogether(objectAnimator, scaleDownX, scaleDownY, scaleDownUpX, scaleDownUpY);
                                    scaleDown.start();

                                    scaleDown.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationStart");
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationEnd");
                                            Animation fadeOut = new AlphaAnimation(1, 0);
                                            fadeOut.setInterpolator(new AccelerateInterpolator());
                                            fadeOut.setStartOffset(1000);
                                            fadeOut.setDuration(1000);

                                            leftIcon.startAnimation(fadeOut);
                                            rightIcon.startAnimation(fadeOut);
                                            icon.startAnimation(fadeOut);

                                            fadeOut.setAnimationListener(new Animation.AnimationListener() { @Override
                                            public void onAnimationStart(Animation animation) {

                                            } @Override
                                            public void onAnimationEnd(Animation animation) {
                                                leftIcon.setVisibility(View.GONE);
                                                rightIcon.setVisibility(View.GONE);
                                                icon.setVisibility(View.GONE);

                                                Animation fadeIn = new AlphaAnimation(0, 1);
                                                fadeIn.setDuration(1000);

                                                centerLayout.startAnimation(fadeIn);
                                                rewardLayout.startAnimation(fadeIn);
                                                // The centre and reward layouts become visible in
                                                // the same step that starts their fade-in, so they
                                                // appear from alpha 0.
                                                centerLayout.setVisibility(View.VISIBLE);
                                                rewardLayout.setVisibility(View.VISIBLE);

                                                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            try {
                                                                // After the fade-in the centre layout is raised
                                                                // above its siblings. The video starts only for
                                                                // video content, and startPlayback needs the
                                                                // mediaSource from bindMedia.
                                                                centerLayout.setVisibility(View.VISIBLE);
                                                                centerLayout.bringToFront();
                                                                if(isVideo){
                                                                    startPlayback();
                                                                }
                                                            } catch (Exception e) {
                                                                logException(e);
                                                            }
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }
                                                    });


                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationCancel");
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationRepeat");
                                        }
                                    });
                                } else {
                                    // Non-media sequence: besides the slide and scales, the icon
                                    // shrinks to 80% and the default image layout moves up 70 px.
                                    // All of it runs within the same 1000 ms set.
                                    ObjectAnimator scaleDownIX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, .8f);
                                    ObjectAnimator scaleDownIY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, .8f);

                                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(ActivityWish.this, AnimatorIds.wish_slide_up_animator);
                                    objectAnimator.setTarget(messageLayout);
                                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(defaultImageLayout, "translationY", -70f);
                                    scaleDown.playTogether(objectAnimator, objectAnimatorY, scaleDownX, scaleDownY, scaleDownUpX, scaleDownUpY, scaleDownIX, scaleDownIY);
                                    scaleDown.start();

                                    // The description copy and reward layout fade in alongside the
                                    // set rather than after it; their visibility is set only when
                                    // the set ends.
                                    Animation anim = new AlphaAnimation(0, 1);
                                    anim.setInterpolator(new DecelerateInterpolator());
                                    anim.setDuration(1000);
                                    duplicateDescriptionText.startAnimation(anim);
                                    rewardLayout.startAnimation(anim);

                                    scaleDown.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationStart");
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Animation fadeOut = new AlphaAnimation(1, 0);
                                            fadeOut.setInterpolator(new DecelerateInterpolator());
                                            fadeOut.setDuration(1000);

                                            leftIcon.startAnimation(fadeOut);
                                            rightIcon.startAnimation(fadeOut);

                                            leftIcon.setVisibility(View.GONE);
                                            rightIcon.setVisibility(View.GONE);

                                            duplicateDescriptionText.setVisibility(View.VISIBLE);
                                            rewardLayout.setVisibility(View.VISIBLE);
                                            Utilities.e("slideUpObjectAnimator", "onAnimationEnd");

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationCancel");
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                            Utilities.e("slideUpObjectAnimator", "onAnimationRepeat");
                                        }
                                    });
                                }
                            }
                        });
                        // Emits the tick so the stream completes; the observer below only logs
                        // errors.
                        return Observable.just(aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void retryRequest() {
        // Nothing to do here
    }

    /**
     * The layout whose view ids initViews looks up.
     */
    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_fullscreen;
    }

    @Override
    public Class<WishViewModel> getViewModelClass() {
        return WishViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The view model is built from the launching intent's extras. These are the bundle passed
        // to start, which onBackPressed fills with extra_index and extra_wishes.
        return new WishViewModelFactory(getApplication(), getIntent().getExtras());
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onComplete() {
        // The completion callback from BirthdayMusicPlayer hides the sound toggle.
        soundIcon.setVisibility(View.GONE);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Nothing to do here
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {

    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {

    }

    /**
     * Buffering pauses the music and ready resumes it unless the video is set to play. Track 2 is
     * used for birthdays and track 1 otherwise.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        switch (playbackState) {
            // ENDED and IDLE only log and show the controls; the music is left as it is.
            case Player.STATE_ENDED:
                Utilities.e("onPlayerStateChanged", "STATE_ENDED");
                playerView.showController();
                break;
            case Player.STATE_IDLE:
                Utilities.e("onPlayerStateChanged", "STATE_IDLE");
                playerView.showController();
                break;
            case Player.STATE_BUFFERING:
                playerView.hideController();
                Utilities.e("onPlayerStateChanged", "STATE_BUFFERING");
                // ExoPlayer 2 reports preparing as buffering: the music pauses while it loads.
                Utilities.e("onPlayerStateChanged", "STATE_PREPARING");
                audioController.pause();
                playerView.hideController();
                break;
            case Player.STATE_READY:
                Utilities.e("onPlayerStateChanged", "STATE_READY");

                if (playWhenReady) {
                    audioController.pause();
                } else if (viewModel.isFlagged()) {
                    audioController.resume(2);

                } else {
                    audioController.resume(1);

                }
                // The controls are shown in every READY case, whichever way the music went.
                playerView.showController();
                break;
            // Any other state value is only logged.
            default:
                Utilities.e("onPlayerStateChanged", "PAUSED");
        }

    }

    @Override
    public void onRepeatModeChanged(final int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(final int reason) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onClick(final View view) {
        try {
            if (view == closeIcon) {
                onBackPressed();
            } else if (view == soundIcon) {
                // The sound toggle follows the music player's mute state and flips both players
                // together, swapping the icon to match.
                if (audioController.isMuted()) {
                    soundIcon.setImageResource(DrawableRes.ic_sound_on);
                    audioController.unmute();
                    animationHelper.unmute();
                } else {
                    soundIcon.setImageResource(DrawableRes.ic_sound_off);
                    audioController.mute();
                    animationHelper.mute();
                }
            } else if (view == likedText) {
                try {
                    final Bundle args = new Bundle();
                    args.putInt("extra_id", viewModel.getCurrentWish().getId());
                    args.putBoolean("extra_is_for_comment", false);
                    args.putBoolean("extra_can_comment", viewModel.getCurrentWish().getPermissions().canComment());
                    args.putBoolean("extra_can_like", viewModel.getCurrentWish().getPermissions().canLike());
                    args.putBoolean("extra_can_view_comment", true);
                    args.putBoolean("extra_is_liked", viewModel.getCurrentWish().isLiked());
                    args.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                    args.putString("extra_label", viewModel.getCurrentWish().getTitle());
                    args.putParcelable("extra_user", viewModel.getCurrentWish().getUsers().get(0));
                    // CONTENT_TYPE is 1 with the birthday colour when isFlagged is true, and 2
                    // with the anniversary colour otherwise.
                    if (viewModel.isFlagged()) {
                        args.putInt("extra_toolbar_color", getResources().getColor(ColorIds.birthday));
                        args.putInt("CONTENT_TYPE", 1);
                    } else {
                        args.putInt("extra_toolbar_color", getResources().getColor(ColorIds.anniversary));
                        args.putInt("CONTENT_TYPE", 2);
                    }
                    args.putString("extra_recognized_date", viewModel.getCurrentWish().getRecognizedDate());
                    RecognitionCommentsAndLikesActivity.start(this, args);
                } catch (Exception e) {
                    logException(e);
                }
            } else if (view == commentText || view == seeMoreCommentsText) {
                try {
                    final Bundle args = new Bundle();
                    args.putInt("extra_id", viewModel.getCurrentWish().getId());
                    args.putBoolean("extra_is_for_comment", true);
                    args.putBoolean("extra_can_comment", viewModel.getCurrentWish().getPermissions().canComment());
                    args.putBoolean("extra_can_like", viewModel.getCurrentWish().getPermissions().canLike());
                    args.putBoolean("extra_can_view_comment", true);
                    args.putBoolean("extra_is_liked", viewModel.getCurrentWish().isLiked());
                    args.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                    args.putString("extra_label", viewModel.getCurrentWish().getTitle());
                    args.putParcelable("extra_user", viewModel.getCurrentWish().getUsers().get(0));
                    if (viewModel.isFlagged()) {
                        args.putInt("extra_toolbar_color", getResources().getColor(ColorIds.birthday));
                        args.putInt("CONTENT_TYPE", 1);
                    } else {
                        args.putInt("extra_toolbar_color", getResources().getColor(ColorIds.anniversary));
                        args.putInt("CONTENT_TYPE", 2);
                    }
                    args.putString("extra_recognized_date", viewModel.getCurrentWish().getRecognizedDate());
                    RecognitionCommentsAndLikesActivity.start(this, args);
                } catch (Exception e) {
                    logException(e);
                }
            } else if (view == rewardText) {

                // With no reward claim the tap does nothing, including when the text only shows
                // points.
                if(viewModel.getCurrentWish().getRewardClaim() != null) {
                    final RewardClaim rewardClaim = viewModel.getCurrentWish().getRewardClaim();
                    // A redeemed claim only shows a toast, while an unredeemed one opens the
                    // redeem URL screen with its claim id. Other claims open the claimed reward
                    // details without a claim button.
                    if (viewModel.getCurrentWish().getRewardClaim().isTangoReward()) {
                        if (viewModel.getCurrentWish().getRewardClaim().isRedeemed()) {
                            Toast.makeText(this, getResources().getString(StringResourceIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                        } else {
                            final Bundle args = new Bundle();
                            args.putInt("extra_id", rewardClaim.getClaimId());
                            args.putString("extra_url", rewardClaim.getRedeemUrl());
                            AppContentActivity.start(this, AppContentActivity.ScreenType.TANGO_REWARD, args);
                        }
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("EXTRA_REWARD_ID", rewardClaim.getClaimId());
                        bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", false);
                        bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                        AppContentActivity.start(this, AppContentActivity.ScreenType.CLAIMED_REWARD_DETAILS, bundle);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            viewModel.next();
            LinkedHashSet<Double> seenMilestones = AppPreferences.getDoubleSet(this, "key_milestone_list");
            seenMilestones.add((double) viewModel.getCurrentWish().getId());

            AppPreferences.setDoubleSet(this, "key_milestone_list", seenMilestones);

            if (viewModel.getIndex() < viewModel.getWishes().size()) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_index", viewModel.getIndex());
                bundle.putParcelableArrayList("extra_wishes", viewModel.getWishes());
                start(this, bundle);

            } else {
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isPaused) {
                isPaused = false;
                // resume the audio
                if (viewModel.isFlagged()) {
                    audioController.resume(2);

                } else {
                    audioController.resume(1);

                }
            }
            // onShown rebuilds and plays the player only if one was running when the screen
            // paused.
            if (wasPaused) {
                onShown();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Both flags are set here. isPaused is cleared on resume, while wasPaused records
            // whether a player was running, so resume calls onShown only to restore it.
            isPaused = true;
            wasPaused = player != null;
            // releasePlayer saves the position and leaves player null, so onShown rebuilds the
            // player at that position.
            releasePlayer();
            audioController.pause();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            audioController.release();
            audioController = null;
            animationHelper.release();
            animationHelper = null;
            releasePlayer();
        } catch (Exception e) {
            logException(e);
        }
        super.onDestroy();
    }

    /**
     * With no player, builds one from the stored track selector and binds it to playerView. It
     * then prepares mediaSource, seeks to playbackPosition, listens for state changes and routes
     * control presses through PlayerStateAdapter so onStateChanged sees them. With a player
     * already present, only playWhenReady changes. mediaSource must have been set by bindMedia.
     */
    public final void preparePlayer(boolean playWhenReady) throws Exception {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this, mediaSourceFactory);
            playerView.setPlayer(player);
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.addListener(this);
            playerView.setControlDispatcher(new PlayerStateAdapter(this));
            player.setPlayWhenReady(playWhenReady);
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Restores playback after onResume. Because onPause releases the player, player is normally
     * null here and preparePlayer rebuilds it at the saved position. An existing player is
     * prepared again and seeked instead. Either way playback starts.
     */
    public final void onShown() throws Exception {
        if (player == null) {
            preparePlayer(true);
        } else {
            // set the media source again
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(true);
        }
    }

    public final void releasePlayer() throws Exception {
        if (player != null) {
            // The position is read before release so that a rebuilt player can seek back to it.
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (viewModel != null) {
            viewModel.init(intent.getExtras());
            try {
                initViews();
            } catch (Exception e) {
                logException(e);
            }
        }
    }
}
