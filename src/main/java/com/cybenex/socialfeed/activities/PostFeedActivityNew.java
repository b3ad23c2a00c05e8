/*
 * Drives the screen for writing a new social feed post or editing an existing one, with channel
 * choice, user tags, inline mentions, picked media and a link preview. onCreate reads the intent
 * extras. If shared media came in, it first asks for storage permission and continues in
 * handleShareIntent; otherwise it goes straight to initAfterIntent, which sets up the toolbar and
 * channel row and registers observers on CreatePostViewModel. Typing is debounced through
 * TextChangeWatcher into updateCharCount and detectUrlInText, and mention queries go through
 * viewModel.searchUsers back into observePeople. submitPost either posts at once or, when
 * albumFiles holds local files, resolves and validates them, requests signed URLs in uploadMedia
 * and opens UploadProgressDialog; onMediaUploaded then sends the post. A successful feed result is
 * broadcast and ends the activity, and the steps share albumFiles, mediaDataList, uploadTypes,
 * mediaIds and the upload counters.
 */
package com.cybenex.socialfeed.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.ViewModelProvider;

import api.ApiClient;

import com.cybenex.socialfeed.mentions.DefaultSuggestionsListBuilder;

import app.channel.CreatePostViewModel;
import app.channel.CreatePostViewModelFactory;

import app.dialogs.UploadProgressDialog;

import callbacks.ContentBinder;
import com.cybenex.socialfeed.mentions.UserInsertListener;

import errors.ErrorEvent;
import errors.ErrorType;

import app.util.FileUtils;

import app.links.LinkPatterns2;

import com.cybenex.socialfeed.mentions.SuggestionsResultListener;

import com.cybenex.socialfeed.tokenization.QueryTokenReceiver;

import enums.UploadOwnerType;

import app.res.ColorIds;
import app.res.MenuIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.socialfeed.mentions.SuggestionsResult;

import app.theme.ThemeHelper;

import tracking.ApiCallTracker;

import app.util.ClickListenerWrapper;

import upload.UploadMediaRequest;
import upload.UploadedMediaResult2;

import app.util.Defaults;

import video.VideoUtils;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.mvp.BasePermissionActivity;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.customview.CustomSocialChannelView;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorView;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.socialfeed.view.UrlPreview;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.ChipsViewNew;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

import media.picker.MediaPicker;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Besides being the screen, the activity serves as the mention query receiver, the tag chip
 * listener and the media upload callback, so rich editor, chip and dialog events all come back
 * into these methods.
 */
public class PostFeedActivityNew extends BaseActivity<CreatePostViewModel> implements QueryTokenReceiver, ChipsViewNew.OnTagSelectListener, UserInsertListener, ChipsViewNew.OnTagDeleteListener, ContentBinder, MediaUploadItemView.UploadCallback {
    /**
     * Captured from lengthText in initViews so that updateCharCount can put the normal colour back
     * after showing the red over-limit message.
     */
    public ColorStateList defaultTextColor;
    public TextView lengthText;
    /**
     * Main-looper handler used only to delay and cancel UrlPreviewTask runs.
     */
    public Handler handler;
    public RelativeLayout topLayout;
    public Toolbar appBar;
    public RichEditorView richEditor;
    public RichEditText postTextEditor;
    public UrlPreview urlPreview;
    public RelativeLayout channelLayout;
    public CustomSocialChannelView socialChannelView;
    public ProgressBar channelProgressBar;
    public TextView channelTitle;
    public LinearLayout tagUserLayout;
    public LinearLayout addMediaLayout;
    public ChipsViewNew taggedUsersChips;
    public ImageView tagUserImage;
    public ImageView mediaImage;

    /**
     * A null value means no channel is chosen yet, and submitPost refuses to post. A global
     * channel carries no channel id into the request.
     */
    public SocialChannelModel selectedChannel;

    public ArrayList<UserData> taggedUsers;

    /**
     * Built by observePeople from the latest search results and replayed into the editor by
     * initViews when it is already set.
     */
    public SuggestionsResult suggestionsModel;
    public List<Person> people;
    /**
     * Last mention token seen by onQueryReceived; the scroll pager searches again with this token
     * minus its first character.
     */
    public QueryToken currentQuery;
    public ListView suggestionsList;
    /**
     * Reset to 0 for each new query; page 0 replaces the people list in observePeople, and later
     * pages are appended.
     */
    public int pageNumber = 0;
    /**
     * Armed by a touch scroll of the suggestions list and cleared after one next-page request, so
     * one drag loads at most one page.
     */
    public boolean isLoadingMore;
    /**
     * Display models built from albumFiles by applyPickedMedia; validateMediaSizes and
     * resolveLocalMediaPaths walk this list, not albumFiles.
     */
    public ArrayList<MediaData> mediaDataList = new ArrayList<>();
    public AsymmetricView mediaGridView;
    /**
     * Kept so the next detected URL can cancel a preview request that has not run yet.
     */
    public UrlPreviewTask pendingUrlTask;
    /**
     * URL whose preview was last requested; detectUrlInText compares it case-insensitively to skip
     * refetching the same link.
     */
    public String lastUrl = "";
    /**
     * JSON text of the current preview, built by buildPreviewJson and sent with the post only
     * while previewEnabled is true.
     */
    public String previewUrl = "";
    public boolean isFromChannel;
    public boolean isEditMode;
    /**
     * Picked or edited media. A path containing "http" marks media already on the server, whose id
     * is reused; any other non-null path is a local file to upload.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * Media ids for the request, filled by collectMediaIds and onMediaUploaded.
     */
    public ArrayList<Integer> mediaIds = new ArrayList<>();
    public SocialFeedDataModel editingFeed;
    /**
     * Created empty in initViews. prepareMediaUpload clears it and adds at most one entry, and
     * code that uploads or applies results reads index 0 only.
     */
    public ArrayList<UploadMediaType> uploadTypes;
    public LocalBroadcastManager localBroadcastManager;
    public UploadProgressDialog mediaDialog;
    /**
     * Both counters are set to 1 per attempt: startedUploads when the upload starts and
     * completedUploads when results are applied. uploadMedia opens the dialog once both equal
     * uploadTypes.size().
     */
    public int completedUploads = 0;
    public int startedUploads = 0;
    /**
     * Set when a preview arrives and cleared by clearUrlPreview; it gates whether previewUrl goes
     * into the request.
     */
    public boolean previewEnabled;

    public PostFeedActivityNew() {
        super();
        // Created here so that the tag picker, back handling and tag loading always find a list
        // even before onCreate finishes.
        taggedUsers = new ArrayList<>();
    }

    /**
     * Starts a new post for a channel. It does nothing if the fragment or the value from getActivity() is
     * null.
     */
    public static void startForChannel(Fragment fragment, int requestCode, SocialChannelModel socialChannelModel,
                                       boolean isFromSocialChannel) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);
        intent.putExtra("extra_social_channel", socialChannelModel);
        intent.putExtra("extra_is_from_channel", isFromSocialChannel);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The title travels under the standard EXTRA_TITLE key, which updateToolbarTitle reads in
     * new-post mode; an empty title is not put, so the default create-post title is shown.
     */
    public static void startWithTitle(Fragment fragment, String title, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("android.intent.extra.TITLE", title);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * feed must not be null, since its post id is read while the intent is built.
     */
    public static void startForEdit(Fragment fragment, int requestCode, SocialFeedDataModel feed,
                                    int position, SocialChannelModel socialChannelModel, boolean isForEdit) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class)
                .putExtra("extra_feed_data", feed)
                .putExtra("extra_feed_id", feed.getPostId())
                .putExtra("extra_is_for_edit_feed", isForEdit)
                .putExtra("extra_feed_position", position)
                .putExtra("extra_social_channel", socialChannelModel);
        // The from-channel flag is only set when a channel is passed; without it, readIntentExtras
        // leaves isFromChannel false in edit mode.
        if (socialChannelModel != null) {
            intent.putExtra("extra_is_from_channel", true);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    // Lets the text watcher helpers report errors through the activity.
    public static void reportError(PostFeedActivityNew activity, Throwable e) {
        activity.logException(e);
    }

    /**
     * Rebuilds the chips from taggedUsers, clearing first so tags are not repeated; a null or
     * empty list just leaves the chip view empty.
     */
    public final void refreshTaggedUsers() throws Exception {
        if (taggedUsers != null && taggedUsers.size() > 0) {
            taggedUsersChips.clearTags();
            for (UserData userData : taggedUsers) {
                taggedUsersChips.addTag(userData);
                taggedUsersChips.refreshTags();
            }
        } else {
            taggedUsersChips.clearTags();
        }
    }

    /**
     * Asks the server for signed upload URLs for the files of uploadTypes[index], sending only
     * file names. For example, "/storage/DCIM/a.jpg" is sent as "a.jpg". The results are then
     * stored by applyUploadResults.
     */
    public void uploadMedia(int index, String path) throws Exception {
        String[] mediaUrls = new String[uploadTypes.get(index).getFilePaths().size()];
        for (int i = 0; i < uploadTypes.get(index).getFilePaths().size(); i++) {
            List<String> list = Arrays.asList(uploadTypes.get(index).getFilePaths().get(i).split("/"));
            // For a path made only of slashes, split returns no parts, so that name slot stays
            // null.
            if (list.size() > 0) {
                mediaUrls[i] = list.get(list.size() - 1);
            }
        }
        UploadMediaRequest uploadMediaRequest = new UploadMediaRequest();
        uploadMediaRequest.setSource(path);
        // The module value comes from the entry's owner type, while path is sent as the source;
        // startMediaUpload passes the media gallery value.
        uploadMediaRequest.setModule(uploadTypes.get(index).getOwnerType().getValue());
        uploadMediaRequest.setFileNames(Arrays.asList(mediaUrls));
        ApiClient.getInstance().getSignedMediaUrls(uploadMediaRequest)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }).onErrorReturn(new Function<Throwable, BaseModel<List<UploadedMediaResult2>>>() {
                    @Override
                    public BaseModel<List<UploadedMediaResult2>> apply(Throwable throwable) throws Exception {
                        new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<UploadedMediaResult2>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registers the subscription with ApiCallTracker.
                        ApiCallTracker.add(disposable);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResult2>> listBaseModel) {
                        // A null response or null data is ignored, so completedUploads stays as it
                        // was and the dialog does not open.
                        if (listBaseModel == null || listBaseModel.getData() == null) ;
                        else {
                            try {
                                applyUploadResults(listBaseModel.getData());
                                // With the single upload type, a successful response gives
                                // completedUploads 1, uploadTypes.size() 1 and startedUploads 1,
                                // so the progress dialog opens.
                                if (completedUploads == uploadTypes.size() && completedUploads == startedUploads) {
                                    showMediaPickerDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public final void showChannelPermissionError() {
        showErrorDialog(getString(StringResourceIds.alert), getString(StringResourceIds.error_msg_channel_permission), "");
    }


    /**
     * Reports content only when an existing feed was loaded for editing.
     */
    @Override
    public boolean hasContent() {
        return editingFeed != null;
    }

    /**
     * Only index 0 is ever uploaded; prepareMediaUpload adds at most one upload type.
     * startedUploads is set to 1 for each attempt and is compared with completedUploads in uploadMedia.
     */
    public final void startMediaUpload() {

        if (uploadTypes != null) {
            try {
                startedUploads = 1;
                uploadMedia(0, UploadOwnerType.MEDIA_GALLERY.getValue());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The current tags are passed so the picker can show them as already chosen; the picked list
     * comes back under request code 302 in onActivityResult.
     */
    public final void openUserTagPicker() {
        try {
            Bundle args = new Bundle();
            args.putString("extra_label", getString(StringResourceIds.search_user_to_tag));
            args.putString("extra_action", UserListActivity.Mode.PICK.name());
            args.putInt("CONTENT_TYPE", 15);
            args.putParcelableArrayList("extra_user_list", taggedUsers);
            // 302: request code for the tagged user picker
            UserListActivity.startForResult(this, args, 302);
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Clearing previewEnabled keeps the stale preview out of buildPostRequest. lastUrl is reset
     * separately by detectUrlInText.
     */
    public final void clearUrlPreview() throws Exception {
        try {
            urlPreview.clear();
            previewEnabled = false;

        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * A tap on a media cell reopens the picker at that position.
     */
    @Override
    public void onMediaClick(int mediaPosition, View cancelButton) {
        try {
            openMediaPicker(mediaPosition);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Returns null when the trimmed raw text is empty or any step throws; otherwise it fills a
     * request with text, keyboard language, media ids, mentions, channel and preview.
     */
    public final PostFeedRequestModel buildPostRequest(ArrayList<Integer> mediaIds) {
        ArrayList<MentionedUser> mentionedUsersList = new ArrayList<>();
        PostFeedRequestModel requestModel = new PostFeedRequestModel();
        try {
            if (!TextUtils.isEmpty(postTextEditor.getRawText().trim())) {
                requestModel.setRawText(postTextEditor.getRawText().trim());
                requestModel.setPostText(postTextEditor.getPostText().trim());
                requestModel.setLanguageCode(Utilities.GetKeyBoardLanguageCode(this));

                // Media ids in the request come from the field that collectMediaIds recomputes
                // here.
                collectMediaIds();

                if (this.mediaIds != null && !this.mediaIds.isEmpty()) {
                    requestModel.setMediaIds(this.mediaIds);
                }
                // Users from the tag chips become mentions of type 1.
                if (!taggedUsers.isEmpty()) {
                    for (UserData userData : taggedUsers) {
                        MentionedUser mentionedUser = new MentionedUser();
                        mentionedUser.setMentionType(1);
                        mentionedUser.setUserId(userData.getUserId());
                        mentionedUsersList.add(mentionedUser);
                    }
                }
                // Inline mentions are type 0 and keyed by user id, so a user mentioned twice in
                // the text appears once. For example, "@a @b @a" gives two entries. A user who is
                // both tagged and mentioned appears once of each type.
                HashMap<Object, MentionedUser> mentionedUserHashMap = new HashMap<>();
                if (postTextEditor.getMentionedUsersFromPostText_UserData() != null && !postTextEditor.getMentionedUsersFromPostText_UserData().isEmpty()) {
                    for (UserData userData : postTextEditor.getMentionedUsersFromPostText_UserData()) {
                        MentionedUser mentionedUser = new MentionedUser();
                        mentionedUser.setMentionType(0);
                        mentionedUser.setUserId(userData.getUserId());
                        mentionedUserHashMap.put(mentionedUser.getUserId(), mentionedUser);
                    }
                }
                if (mentionedUserHashMap.size() > 0) {
                    mentionedUsersList.addAll(mentionedUserHashMap.values());
                }
                if (!mentionedUsersList.isEmpty()) {
                    requestModel.setMentionedUsers(mentionedUsersList);
                }
                // A global channel, such as the one built by createGlobalChannel, leaves the
                // channel id unset.
                if (selectedChannel != null && !selectedChannel.isGlobal()) {
                    requestModel.setChannelId(selectedChannel.getId());
                }
                // Both checks are needed: the flag says a preview is shown, and previewUrl holds
                // its JSON.
                if (previewEnabled && !TextUtils.isEmpty(previewUrl)) {
                    requestModel.setUrlPreview(previewUrl);
                }
                return requestModel;
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    /**
     * Serialises a preview for the request. The image key is only added when the image is
     * non-empty, and JSONObject drops any key whose value is null.
     */
    public final String buildPreviewJson(com.cybenex.socialfeed.newmodels.UrlPreview preview) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", preview.getTitle());
        jsonObject.put("description", preview.getDescription());
        if (!TextUtils.isEmpty(preview.getImage())) {
            jsonObject.put("image", preview.getImage());
        }
        jsonObject.put("url", preview.getUrl());
        return jsonObject.toString();
    }

    /**
     * OK finishes the activity without saving anything; Cancel only closes the dialog.
     */
    public final void confirmDiscard() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(StringResourceIds.discard_changes));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringResourceIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    }
            );

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringResourceIds.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            alertDialog.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Runs on an io thread from uploadMediaAsync. It turns each local image URI into a file path
     * so size checks and uploads work on files. Videos and http URLs are left alone, and a URI
     * with no resolved path keeps its original string.
     */
    public final void resolveLocalMediaPaths() {
        try {
            if (!mediaDataList.isEmpty()) {
                for (MediaData mediaData : mediaDataList) {
                    if (!mediaData.isVideo() && !mediaData.getUrl().startsWith("http") && !mediaData.getUrl().startsWith("https")) {
                        Uri uri = Uri.parse(mediaData.getUrl());
                        if (uri != null) {
                            String path = FileUtils.getFilePath(this, uri);
                            if (!TextUtils.isEmpty(path)) {
                                mediaData.setUrl(path);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Only the first URL match in the text is considered, and a preview is scheduled only when
     * that match starts a word.
     */
    public final void detectUrlInText(String text) throws Exception {
        Matcher matcher = LinkPatterns2.matchUrl(text);
        try {
            if (matcher.find()) {
                int index = matcher.start() == 0 ? 0 : matcher.start() - 1;
                char firstChar = text.charAt(index);
                if (Character.isSpaceChar(firstChar) || firstChar == '\n' || matcher.start() == 0 || firstChar == '\u200B') {
                    String url = Utilities.GetUrlForPreview(matcher.group());
                    // The same link as the last request, ignoring case, is not fetched again.
                    if (!lastUrl.equalsIgnoreCase(url)) {
                        try {
                            // Cancelling the previous pending task and posting a new one one
                            // second later means only the last link typed within that second is
                            // fetched.
                            if (pendingUrlTask != null) {
                                handler.removeCallbacks(pendingUrlTask);
                            }
                            pendingUrlTask = new UrlPreviewTask(url);
                            handler.postDelayed(pendingUrlTask, 1000);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            } else {
                // With no link left in the text, the preview is removed and lastUrl reset, so
                // typing the same link again fetches it anew.
                clearUrlPreview();
                lastUrl = "";
                Utilities.e("Url", "Not Found");
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The id -1 marks the global channel; readIntentExtras treats a channel with id -1 as no
     * channel in new-post mode.
     */
    public final SocialChannelModel createGlobalChannel() {
        SocialChannelModel model = new SocialChannelModel();
        model.setId(-1);
        model.setName(getResources().getString(StringResourceIds.global));
        model.setGlobal(true);
        return model;
    }

    /**
     * Edit mode reads the feed, the channel and the from-channel flag; new-post mode reads the
     * channel only when the from-channel extra is present. Exceptions are logged, leaving the
     * fields partly set.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("extra_is_for_edit_feed")) {
                    isEditMode = getIntent().getBooleanExtra("extra_is_for_edit_feed", false);
                    if (isEditMode) {
                        isFromChannel = getIntent().getBooleanExtra("extra_is_from_channel", false);
                        if (getIntent().hasExtra("extra_feed_data")) {
                            editingFeed = getIntent().getParcelableExtra("extra_feed_data");
                        }
                        if (getIntent().hasExtra("extra_feed_position")) {
                            getIntent().getIntExtra("extra_feed_position", -1);
                        }
                        if (getIntent().hasExtra("extra_social_channel")) {
                            try {
                                SocialChannelModel model = getIntent().getParcelableExtra("extra_social_channel");

                                // In edit mode a missing channel object falls back to the global
                                // channel, so the post still has a channel to show.
                                if (model != null) {
                                    model.setSelected(true);
                                    selectedChannel = model;
                                } else {
                                    selectedChannel = createGlobalChannel();
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                    }
                } else {
                    if (getIntent().hasExtra("extra_is_from_channel")) {
                        isFromChannel = getIntent().getBooleanExtra("extra_is_from_channel", false);
                        if (getIntent().hasExtra("extra_social_channel")) {
                            selectedChannel = getIntent().getParcelableExtra("extra_social_channel");
                            // A global channel passed for a new post counts as no channel, which
                            // makes initAfterIntent load the channel list.
                            if (selectedChannel != null && selectedChannel.getId() == -1) {
                                isFromChannel = false;
                                selectedChannel = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onMediaItemClick(int position) {
        try {
            openMediaPicker(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Any granted request continues the share flow, which then calls initAfterIntent.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        handleShareIntent();
    }

    /**
     * In edit mode it rebuilds the list as the ids of already-uploaded album files, then the ids
     * stored on each upload type. For example, remote files 7 and 9 plus a new upload 12 give [7,
     * 9, 12]. In new-post mode the field becomes the id list of the last upload type; with no
     * upload types it keeps its previous contents.
     */
    public final void collectMediaIds() {
        if (isEditMode) {
            mediaIds.clear();
            for (int i = 0; i < albumFiles.size(); i++) {
                if (albumFiles.get(i).getPath() != null && albumFiles.get(i).getPath().contains("http")) {
                    mediaIds.add((int) albumFiles.get(i).getId());
                }
            }
            // uploadTypes is created in initViews, so this loop runs after view setup.
            for (int i = 0; i < uploadTypes.size(); i++) {
                if (uploadTypes.get(i).getMediaIds() != null && uploadTypes.get(i).getMediaIds().size() > 0)
                    for (int j = 0; j < uploadTypes.get(i).getMediaIds().size(); j++) {
                        mediaIds.add(uploadTypes.get(i).getMediaIds().get(j));
                    }
            }
        } else {
            for (int i = 0; i < uploadTypes.size(); i++) {
                mediaIds.clear();
                mediaIds = uploadTypes.get(i).getMediaIds();
            }
        }
    }

    /**
     * Routes shared media into the single or multiple share handler and then continues screen
     * setup. Setup still runs when there is no share data or the action is neither SEND nor
     * SEND_MULTIPLE.
     */
    public final void handleShareIntent() {
        // Screen setup goes on unless sharing was refused or failed.
        boolean shareSuccess = true;
        try {
            ShareIntentData shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
            if (shareIntentData != null) {
                String action = shareIntentData.getAction();
                String mime = shareIntentData.getMimeType();
                if (Intent.ACTION_SEND.equals(action) && mime != null) {
                    try {
                        // Both the posting right and the media sharing right are required;
                        // otherwise the permission dialog is shown and setup is skipped.
                        if (SessionManager.canPost(this) && SessionManager.canShareMedia(this)) {
                            // Images and other MIME types go to the same handler.
                            if (mime.startsWith("image/")) {
                                handleSingleShare(shareIntentData);
                            } else {
                                handleSingleShare(shareIntentData);
                            }
                        } else {
                            showChannelPermissionError();
                            shareSuccess = false;
                        }
                    } catch (Exception e) {
                        logException(e);
                        shareSuccess = false;
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mime != null) {
                    try {
                        if (SessionManager.canPost(this) && SessionManager.canShareMedia(this)) {
                            if (mime.startsWith("image/")) {
                                handleMultiShare(shareIntentData);
                            } else {
                                handleMultiShare(shareIntentData);
                            }
                        } else {
                            showChannelPermissionError();
                            shareSuccess = false;
                        }
                    } catch (Exception e) {
                        logException(e);
                        shareSuccess = false;
                    }
                }
            }
            if (shareSuccess) {
                initAfterIntent();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Called when the progress dialog's uploads finish. It closes the dialog, gathers ids of
     * remote album files and then the uploaded ones, and sends the post or the edit.
     * buildPostRequest recomputes mediaIds through collectMediaIds before it goes into the
     * request.
     */
    @Override
    public void onMediaUploaded(UploadOwnerType type, List<UploadedMedia> mediaList) {
        try {
            mediaDialog.dismiss();
            mediaIds.clear();
            for (AlbumFile albumFile : albumFiles) {
                if (albumFile.getPath() != null && albumFile.getPath().contains("http")) {
                    mediaIds.add((int) albumFile.getId());
                }
            }
            for (UploadedMedia media : mediaList) {
                mediaIds.add(media.getMediaId());
            }
            if (isEditMode) {

                // In edit mode nothing is sent when no feed was loaded.
                if (editingFeed != null) {
                    viewModel.editPost(editingFeed.getPostId(), buildPostRequest(mediaIds));
                }
            } else {
                viewModel.postFeed(buildPostRequest(mediaIds));
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Only the first shared URI is used. The list is cleared first, and the picker callback
     * refills albumFiles and the grid through applyPickedMedia.
     */
    public void handleSingleShare(ShareIntentData result) {
        try {
            String action = result.getAction();
            String mime = result.getMimeType();
            Uri uri = result.getUris().get(0);
            mediaDataList.clear();
            if (uri != null) {
                MediaPicker.handleSingleShared(this, result, new MediaPicker.PickCallback<AlbumFile>() {
                    @Override
                    public void onError(String reason) {
                        try {
                            Toast.makeText(PostFeedActivityNew.this, getResources().getString(StringResourceIds.unable_to_share), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> mediaFiles) {
                        try {
                            albumFiles.clear();
                            albumFiles.addAll(mediaFiles);
                            applyPickedMedia(albumFiles);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(StringResourceIds.unable_to_share), Toast.LENGTH_SHORT).show();
            }
            // If mediaDataList already has items at this point, the grid is set here as well.
            if (mediaDataList != null && mediaDataList.size() > 0) {
                mediaGridView.setItems(mediaDataList, this);
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }


    /**
     * More URIs than MediaPicker.maxPreviewCount shows the limit toast and closes the screen.
     * Otherwise the picker callback fills albumFiles and the grid.
     */
    public void handleMultiShare(ShareIntentData result) {
        try {
            ArrayList<Uri> uris = result.getUris();
            mediaDataList.clear();
            if (uris == null) {
                return;
            }
            if (uris.size() > MediaPicker.maxPreviewCount) {
                Toast.makeText(this, getResources().getString(StringResourceIds.media_item_limit, MediaPicker.maxPreviewCount), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            MediaPicker.handleMultipleShared(this, result, new MediaPicker.PickCallback<AlbumFile>() {
                @Override
                public void onError(String reason) {
                    Toast.makeText(PostFeedActivityNew.this, getResources().getString(StringResourceIds.unable_to_share), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> mediaFiles) {
                    try {
                        albumFiles.clear();
                        albumFiles.addAll(mediaFiles);
                        applyPickedMedia(albumFiles);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            });

            // mediaDataList was cleared above, so the grid is only set here when it already has
            // items at this point.
            if (mediaDataList == null) {
                return;
            }
            if (mediaDataList.size() <= 0) {
                return;
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
            return;
        }
        try {
            mediaGridView.setItems(mediaDataList, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void retryRequest() {

    }

    /**
     * Must run before readIntentExtras and initAfterIntent, because they rely on the handler,
     * uploadTypes and the views found here.
     */
    public final void initViews() throws Exception {
        handler = new Handler(Looper.getMainLooper());
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        uploadTypes = new ArrayList<>();
        topLayout = findViewById(ViewIds.rlPostFeedTopLayout);
        urlPreview = findViewById(ViewIds.rlPreview);
        richEditor = findViewById(ViewIds.editor);
        suggestionsList = richEditor.findViewById(ViewIds.suggestions_list);
        richEditor.setQueryTokenReceiver(this);
        richEditor.setUserInsertListener(this);
        richEditor.setSuggestionsListBuilder(new DefaultSuggestionsListBuilder());
        people = new ArrayList<>();
        // suggestionsModel is null on a fresh start; when set, its results are replayed into the
        // editor.
        if (suggestionsModel != null) {
            try {
                richEditor.onSuggestionsResult(suggestionsModel, "people-database");
            } catch (Exception e) {
                logException(e);
            }
        }
        appBar = findViewById(ViewIds.app_bar);
        mediaGridView = findViewById(ViewIds.asymmetricView);

        channelLayout = findViewById(ViewIds.rlChannel);
        socialChannelView = findViewById(ViewIds.llSocialChannel);
        socialChannelView.setOnClickListener(new ClickListenerWrapper(this));
        channelProgressBar = findViewById(ViewIds.progress_bar_social_channel);
        // The channel spinner takes the toolbar background colour.
        channelProgressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
        tagUserLayout = findViewById(ViewIds.llTagUser);
        addMediaLayout = findViewById(ViewIds.llAddMedia);
        TextView tagUserName = findViewById(ViewIds.tvTagUser);
        TextView addMedia = findViewById(ViewIds.tvPhotoVideo);
        mediaImage = findViewById(ViewIds.ivImage);

        lengthText = findViewById(ViewIds.tvLength);
        channelTitle = findViewById(ViewIds.tvChannelTitle);


        defaultTextColor = lengthText.getTextColors();
        postTextEditor = findViewById(ViewIds.etPostText);

        tagUserImage = findViewById(ViewIds.ivTagUser);
        tagUserImage.setVisibility(View.VISIBLE);
        taggedUsersChips = findViewById(ViewIds.chipsView);
        taggedUsersChips.setOnTagSelectListener(this);
        taggedUsersChips.setOnTagDeleteListener(this);

        taggedUsersChips.setVisibility(View.VISIBLE);
        taggedUsersChips.setChipStyle(false);

        urlPreview.closeButton.setOnClickListener(new ClickListenerWrapper(this));

        postTextEditor.requestFocus();
        // Every edit schedules a debounced character count and URL check through
        // TextChangeWatcher.
        postTextEditor.addTextChangedListener(new TextChangeWatcher(this));

        // Paginates mention suggestions. A touch scroll arms isLoadingMore, and reaching the last
        // row requests the next page once. For example, first visible 10 plus 5 visible equals 15
        // total, so the page number goes up by one.
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    try {
                        isLoadingMore = true;
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (isLoadingMore) {
                        if ((viewModel.hasMoreData())) {
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                pageNumber++;
                                // The first character of the token, the mention trigger, is
                                // dropped from the search text.
                                viewModel.searchUsers(currentQuery.getTokenString().substring(1, currentQuery.getTokenString().length()), pageNumber);
                                isLoadingMore = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * True when any album file has a non-null path without "http", meaning a local file that still
     * needs uploading. Files with a null path count as neither local nor remote.
     */
    public final boolean hasNonUploadedMedia() {
        for (int i = 0; i < albumFiles.size(); i++) {
            if (albumFiles.get(i).getPath() != null && !albumFiles.get(i).getPath().contains("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first item over its size limit and shows one toast. Videos use VideoUtils with
     * 500 filled into both message placeholders; other media use ActionHelper and Defaults.limit.
     */
    public final boolean validateMediaSizes() {
        for (int i = 0; i < mediaDataList.size(); i++) {
            MediaData mediaData = mediaDataList.get(i);
            if (mediaData.isVideo()) {
                if (!VideoUtils.isVideoSizeValid(mediaData.getUrl())) {
                    showToast(MessageFormat.format(getString(StringResourceIds.upload_video_size_limit_msg), 500, 500));
                    return false;
                }
            } else {
                if (!ActionHelper.isMediaSizeValid(mediaData.getUrl())) {
                    showToast(MessageFormat.format(getString(StringResourceIds.upload_media_size_limit_msg), Defaults.limit, Defaults.limit));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the upload progress dialog over the current uploadTypes.
     */
    public final void showMediaPickerDialog() {
        try {
            mediaDialog = new UploadProgressDialog(this, uploadTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaDialog.show();
    }

    /**
     * After a failed upload the dialog's close control is shown so the user can leave it.
     */
    @Override
    public void onUploadFailed() {
        if (mediaDialog != null) {
            mediaDialog.setCloseVisible(true);
        }
    }

    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * A successful result with data ends the screen through broadcastFeedUpdate; failed or empty
     * results are ignored here.
     */
    public final void observeFeedData() {
        viewModel.getFeedLiveData().observe(this, new Observer<BaseModel<SocialFeedDataModel>>() {
            @Override
            public void onChanged(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
                try {
                    if (socialFeedDataModelBaseModel != null && socialFeedDataModelBaseModel.getData() != null) {
                        if (socialFeedDataModelBaseModel.isSuccess()) {
                            broadcastFeedUpdate(socialFeedDataModelBaseModel.getData());
                        }
                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        });

    }

    @Override
    public void onUserInserted() {
        try {
            updateCharCount(postTextEditor.getText().toString());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Turns user search results into Person rows for the mention list. Page 0 replaces the list,
     * later pages append, and missing profile images become an empty string.
     */
    public final void observePeople() {
        viewModel.getUserListLiveData().observe(this, new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userDataList) {
                try {
                    SuggestionsResultListener richEditor = PostFeedActivityNew.this.richEditor;

                    if (userDataList != null) {
                        if (pageNumber == 0) {
                            people.clear();
                        }

                        for (int i = 0; i < userDataList.size(); i++) {
                            String imgPath = "";
                            if (userDataList.get(i).getProfileImage() != null) {
                                imgPath = userDataList.get(i).getProfileImage();
                            }
                            Person person = new Person(userDataList.get(i).getName(), userDataList.get(i).getUserName(), userDataList.get(i).getUserId().intValue(), imgPath);
                            people.add(person);
                        }
                        // The suggestions are tied to currentQuery, which the editor uses to match
                        // them to the token being typed.
                        suggestionsModel = new SuggestionsResult(currentQuery, people);
                        richEditor.onSuggestionsResult(suggestionsModel, "people-database");

                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    public final void observeBooleanState() {
        viewModel.getHasChannelsLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

            }
        });
    }

    /**
     * For a fresh post not opened from a channel, the channel row is hidden. The error is then
     * handled, and the permission dialog's button leads to onBackPressed.
     */
    public final void observeChannelErrors() {
        viewModel.getChannelErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                if (!isFromChannel && !isEditMode) {
                    channelLayout.setVisibility(View.GONE);
                }
                handleError(error);
                showChannelPermissionError();
            }
        });

    }

    /**
     * Exactly one channel is chosen automatically and marked as from-channel. With several, the
     * row shows the current choice or a prompt. With none, the row is hidden and the permission
     * dialog is shown.
     */
    public final void observeChannels() {
        viewModel.getSocialChannelsLiveData().observe(this, new Observer<ArrayList<SocialChannelModel>>() {
            @Override
            public void onChanged(ArrayList<SocialChannelModel> socialChannelModels) {
                if (socialChannelModels != null && socialChannelModels.size() > 0) {
                    if (socialChannelModels.size() == 1) {
                        selectedChannel = socialChannelModels.get(0);
                        isFromChannel = true;
                    }
                    updateChannelView();
                } else {
                    channelLayout.setVisibility(View.GONE);
                    showChannelPermissionError();
                }
            }
        });
    }

    /**
     * Only LOADING and LOADING_COMPLETED change the spinner; other states are ignored.
     */
    public final void observeLoadingState() {
        viewModel.getLoadingStateLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                channelProgressBar.setVisibility(View.VISIBLE);
                                break;

                            case LOADING_COMPLETED:
                                channelProgressBar.setVisibility(View.GONE);
                                break;
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }

            }
        });

    }

    /**
     * LOADING calls startSession and LOADING_COMPLETED calls connectSession, the same pair that
     * uploadMediaAsync uses.
     */
    public final void observeMediaLoading() {
        viewModel.getLoadingLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                startSession();
                                break;

                            case LOADING_COMPLETED:

                                connectSession();
                                break;
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });

    }

    /**
     * Each preview shows the card, turns previewEnabled on and stores the JSON that
     * buildPostRequest sends.
     */
    public final void observeUrlPreview() {
        viewModel.getUrlPreviewLiveData().observe(this, new Observer<com.cybenex.socialfeed.newmodels.UrlPreview>() {
            @Override
            public void onChanged(com.cybenex.socialfeed.newmodels.UrlPreview urlPreview) {
                try {
                    previewEnabled = true;
                    PostFeedActivityNew.this.urlPreview.setData(urlPreview);
                    previewUrl = buildPreviewJson(urlPreview);
                } catch (Exception e) {
                    logException(e);
                }

            }
        });
    }

    @Override
    public void onTagSelect(UserData userData, int position) {

    }

    /**
     * Chip positions follow taggedUsers order because refreshTaggedUsers adds them in that order.
     * The chip is removed first, then the list entry, and a bad position is only logged.
     */
    @Override
    public void onTagDelete(UserData userData, int position) {
        try {
            taggedUsersChips.deleteTag(taggedUsers.get(position));
            taggedUsers.remove(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The picker opens at pickOption with the current selection. Its result replaces albumFiles
     * with a new list and rebuilds the grid.
     */
    public final void openMediaPicker(int pickOption) throws Exception {
        try {

            MediaPicker.openAlbumWithSelection(PostFeedActivityNew.this, pickOption, false, null, albumFiles, new MediaPicker.PickCallback<AlbumFile>() {
                @Override
                public void onError(String reason) {
                }

                @Override
                public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> mediaFiles) {

                    try {
                        albumFiles.clear();
                        albumFiles = new ArrayList<>(mediaFiles);
                        applyPickedMedia(albumFiles);

                    } catch (Exception e) {
                        logException(e);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Checks run in order: a chosen channel, non-empty text, then at most 5000 characters. Each
     * failure shows one toast and sends nothing.
     */
    public void submitPost() {
        try {
            String text = postTextEditor.getPostText().trim();

            if (selectedChannel == null) {
                Toast.makeText(this, getString(StringResourceIds.please) + " " + getString(StringResourceIds.choose_channel).toLowerCase(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, getString(StringResourceIds.enter_post), Toast.LENGTH_SHORT).show();
            } else if (text.length() > 5000) {
                Toast.makeText(this, getString(StringResourceIds.max_characters, 5000), Toast.LENGTH_SHORT).show();
            } else {

                if (ActionHelper.isNetworkAvailable(this)) {
                    // Local files go through the upload chain, and the post is then sent from
                    // onMediaUploaded; otherwise the request is sent here.
                    if (mediaDataList != null && !mediaDataList.isEmpty() && hasNonUploadedMedia()) {
                        uploadMediaAsync();
                    } else {
                        if (isEditMode) {
                            if (editingFeed != null) {
                                // In edit mode with only remote media, their ids are gathered
                                // here.
                                if (albumFiles != null && !albumFiles.isEmpty()) {
                                    ArrayList<Integer> mediaIds = new ArrayList<>();

                                    for (AlbumFile file : albumFiles) {
                                        mediaIds.add((int) file.getId());
                                    }
                                    viewModel.editPost(editingFeed.getPostId(), buildPostRequest(mediaIds));
                                } else {
                                    viewModel.editPost(editingFeed.getPostId(), buildPostRequest(null));
                                }
                            }
                        } else {
                            viewModel.postFeed(buildPostRequest(null));
                        }
                    }
                } else {
                    Toast.makeText(this, getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Announces the new or edited feed through a local broadcast, with action code 555 for an edit
     * and 13 for a new post. It sets RESULT_OK only for a new post and closes the screen in both
     * cases.
     */
    public final void broadcastFeedUpdate(SocialFeedDataModel feedDataModel) {
        try {
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", feedDataModel);
            intent.putExtra("extra_social_feed_id", feedDataModel.getPostId());
            if (isEditMode) {
                intent.putExtra("extra_social_feed_action", 555);
            } else {
                intent.putExtra("extra_social_feed_action", 13);
            }

            localBroadcastManager.sendBroadcast(intent);

            if (!isEditMode) {
                setResult(RESULT_OK, intent);
            }
            finish();
        } catch (Exception e) {
            logException(e);
        }

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    public final void setupClickListeners() throws Exception {
        try {
            tagUserLayout.setOnClickListener(new ClickListenerWrapper(this));
            addMediaLayout.setOnClickListener(new ClickListenerWrapper(this));
            mediaImage.setOnClickListener(new ClickListenerWrapper(this));
            tagUserImage.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the signed upload results on the single upload type. Ids and URLs are copied only
     * when the result count equals the file count; for example, 3 files and 2 results store two
     * empty lists. The single url and media id keep the last result's values.
     */
    public final void applyUploadResults(List<UploadedMediaResult2> listBaseModel) {
        ArrayList<String> mediaPaths = new ArrayList<>();
        ArrayList<Integer> uploadedMediaIds = new ArrayList<>();
        completedUploads = 1;
        if (uploadTypes.get(0).getFilePaths().size() == listBaseModel.size()) {
            for (int i = 0; i < uploadTypes.get(0).getFilePaths().size(); i++) {
                uploadTypes.get(0).setUrl(listBaseModel.get(i).getUrl());
                uploadTypes.get(0).setMediaId(listBaseModel.get(i).getId());
                mediaPaths.add(listBaseModel.get(i).getUrl());
                uploadedMediaIds.add(listBaseModel.get(i).getId());
            }
        }
        uploadTypes.get(0).setMediaIds(uploadedMediaIds);
        uploadTypes.get(0).setUrls(mediaPaths);

    }

    /**
     * Rebuilds albumFiles from the edited feed's media with 1-based positions: video type 2 with
     * video, thumbnail and id, and image type 1. It then restores text, cursor, grid, count and
     * tags.
     */
    public final void loadEditFeedData() throws Exception {
        try {
            if (isEditMode) {
                if (editingFeed != null && editingFeed.getMedia() != null) {
                    albumFiles.clear();
                    albumFiles = new ArrayList<>();
                    for (int i = 0; i < editingFeed.getMedia().size(); i++) {
                        try {
                            AlbumFile albumFile = new AlbumFile();
                            if (editingFeed.getMedia().get(i).isVideo()) {
                                albumFile.setMediaType(2);
                                if (editingFeed.getMedia().get(i).isVideo()) {
                                    albumFile.setPath(editingFeed.getMedia().get(i).getVideoUrl());
                                    albumFile.setThumbPath(editingFeed.getMedia().get(i).getThumbnailUrl());
                                    albumFile.setId(editingFeed.getMedia().get(i).getId());
                                }
                            } else {
                                albumFile.setMediaType(1);
                                // An image whose status is not 0 gets no id or path. It is still
                                // added; the upload and media-id checks skip its unset path.
                                if (editingFeed.getMedia().get(i).getStatus() == 0) {
                                    albumFile.setId(editingFeed.getMedia().get(i).getId());
                                    albumFile.setPath(editingFeed.getMedia().get(i).getUrl());
                                }

                            }
                            albumFile.setPosition(i + 1);
                            albumFiles.add(albumFile);
                        } catch (Exception e) {
                            logException(e);
                        }

                    }
                }

                // Runs even when the feed has no media, so text and tags are still loaded.
                postTextEditor.setRawText(editingFeed);
                postTextEditor.setSelection(postTextEditor.getText().length());
                updateMediaGrid();
                updateCharCount(postTextEditor.getText().toString());
                loadTaggedUsersFromFeed();
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Shows the edited feed's own media rather than mediaDataList, and hides the grid when there
     * is none.
     */
    public final void updateMediaGrid() throws Exception {
        try {
            if (editingFeed.getMedia() != null && !editingFeed.getMedia().isEmpty()) {
                mediaGridView.setVisibility(View.VISIBLE);
                mediaGridView.setItems(editingFeed.getMedia(), this);
            } else {
                mediaGridView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Gathers every local album path into one SOCIALFEED upload type and starts its upload. When
     * no local path is found, nothing is uploaded and nothing is posted.
     */
    public final void prepareMediaUpload() throws Exception {
        if (uploadTypes != null) {
            uploadTypes.clear();
        }
        UploadMediaType imageType = new UploadMediaType(UploadOwnerType.SOCIALFEED, getString(StringResourceIds.media));
        ArrayList<String> imagePaths = new ArrayList<String>();
        if (albumFiles != null) {
            for (int i = 0; i < albumFiles.size(); i++) {
                if (albumFiles.get(i).getPath() != null && !albumFiles.get(i).getPath().contains("http")) {
                    imagePaths.add(albumFiles.get(i).getPath());
                }
            }
        }
        if (uploadTypes != null && !imagePaths.isEmpty()) {
            try {
                imageType.setFilePaths(imagePaths);
                uploadTypes.add(imageType);
                startMediaUpload();
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }

    }

    /**
     * The update word is lowercased and then its first letter raised, so "UPDATE" becomes
     * "Update". An empty string throws and is only logged. The title is the update title in edit
     * mode, the intent's title if present, or the create title.
     */
    public final void updateToolbarTitle() throws Exception {
        try {
            String menuTitle = getString(StringResourceIds.update_capital).toLowerCase();
            menuTitle = menuTitle.substring(0, 1).toUpperCase() + menuTitle.substring(1);

            String title = isEditMode ? menuTitle + " " + getString(StringResourceIds.action_menu_post) :
                    getIntent() != null && getIntent().hasExtra("android.intent.extra.TITLE") ?
                            getIntent().getStringExtra("android.intent.extra.TITLE") :
                            getString(StringResourceIds.create) + " " + getString(StringResourceIds.action_menu_post);
            ThemeHelper.setupColoredToolbar(this, appBar, title);
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Resolves local paths on an io thread, then on the main thread validates sizes and prepares
     * the upload. The session starts on subscribe and is connected in doFinally, so connectSession
     * runs on success or error. An error skips validation and upload.
     */
    public final void uploadMediaAsync() {
        Completable.fromAction(() -> resolveLocalMediaPaths())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> onUploadSubscribed(disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> connectSession())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (validateMediaSizes()) {
                                prepareMediaUpload();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * runOnUiThread makes startSession run on the main thread whatever thread subscription happens
     * on.
     */
    private void onUploadSubscribed(Disposable disposable) throws Exception {
        runOnUiThread(() -> startSession());
    }

    /**
     * Finishes setup once intent and share data are handled: menu, title, channel row, channel
     * loading, click listeners, edit data and every view model observer.
     */
    public final void initAfterIntent() {
        try {
            invalidateOptionsMenu();
            updateToolbarTitle();

            // Read as (edit mode with a non-global channel) or opened from a channel; either case
            // shows the known channel right away.
            if (isEditMode && selectedChannel != null && !selectedChannel.isGlobal() || isFromChannel) {
                updateChannelView();
            }

            // Loads the channel list when no channel is chosen, or when the channel is global and
            // the screen was not opened from a channel.
            if (selectedChannel == null || selectedChannel != null && selectedChannel.isGlobal() && !isFromChannel) {
                viewModel.loadSocialChannels();
            }
            setupClickListeners();
            loadEditFeedData();
            // LiveData sends its latest value when an observer becomes active, so registering
            // after the load request does not lose a quick result.
            observeMediaLoading();
            observeLoadingState();
            observeErrors();
            observeChannelErrors();
            observeBooleanState();
            observeChannels();
            observeFeedData();
            observePeople();
            observeUrlPreview();

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Only type 1 entries, tags, are added to the chips; type 0 inline mentions stay in the post
     * text. They are added to whatever is already in taggedUsers.
     */
    public final void loadTaggedUsersFromFeed() throws Exception {
        try {
            if (editingFeed != null) {
                if (editingFeed.getTaggedUsers() != null && editingFeed.getTaggedUsers().size() > 0) {
                    for (int i = 0; i < editingFeed.getTaggedUsers().size(); i++) {
                        UserData userData = editingFeed.getTaggedUsers().get(i);
                        if (userData.getMentionType() == 1) {
                            taggedUsers.add(userData);
                        }
                    }
                    if (taggedUsers != null && taggedUsers.size() > 0) {
                        try {
                            refreshTaggedUsers();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    @Override
    public List<String> onQueryReceived(final QueryToken token) {
        List<String> buckets = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    currentQuery = token;
                    pageNumber = 0;

                    viewModel.searchUsers(token.getTokenString().substring(1, token.getTokenString().length()), pageNumber);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }, 2L);
        return buckets;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The waiting flag is cleared before the null check, so a cancelled pick also clears it.
        // When data is null, super is not called.
        AppPreferences.isAwaitingResult = false;
        if (data == null) {
            return;
        }
        // 102: channel picker, 302: tagged user picker
        if (requestCode == 302) {
            // The returned list replaces taggedUsers, with every user marked as type 1; an empty
            // or missing list clears all tags.
            ArrayList<UserData> selectedUsers = data.getParcelableArrayListExtra("extra_user_list");
            if (selectedUsers != null && selectedUsers.size() > 0) {
                for (UserData userData : selectedUsers) {
                    userData.setMentionType(1);
                }
                taggedUsers = selectedUsers;
            } else {
                taggedUsers.clear();
                taggedUsers = new ArrayList<>();
            }
            try {
                refreshTaggedUsers();
            } catch (Exception e) {
                logException(e);
            }
        } else if (requestCode == 102) {
            try {
                // A missing channel keeps the previous choice.
                SocialChannelModel model = data.getParcelableExtra("extra_social_channel");
                if (model != null) {
                    selectedChannel = model;
                    updateChannelView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes without asking only when the text is blank, no media is picked and no user is tagged;
     * anything else asks to discard.
     */
    @Override
    public void onBackPressed() {
        try {
            if (postTextEditor == null || TextUtils.isEmpty(postTextEditor.getPostText()) || TextUtils.isEmpty(postTextEditor.getPostText().trim())) {
                if (albumFiles == null || albumFiles.isEmpty()) {
                    if (taggedUsers == null || taggedUsers.isEmpty()) {
                        finish();
                        return;
                    }
                }
            }
            confirmDiscard();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Edit mode locks the channel by removing the click listener and hiding the next arrow. New
     * posts show the choose prompt and the arrow. With no channel, the row only shows a
     * choose-channel title.
     */
    public final void updateChannelView() {
        try {
            if (selectedChannel != null) {
                channelProgressBar.setVisibility(View.GONE);
                channelTitle.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.VISIBLE);
                if (isEditMode) {
                    socialChannelView.setClickable(false);
                    socialChannelView.setOnClickListener(null);
                    channelTitle.setText(getString(StringResourceIds.posting_channel));
                } else {
                    channelTitle.setText(getString(StringResourceIds.choose_channel));
                }
                socialChannelView.setVisibility(View.VISIBLE);
                socialChannelView.setTitle(selectedChannel.getName());
                // A channel without an image URL gets an empty URL, so the avatar falls back to
                // the name-based value.
                if (selectedChannel.getImage() != null && !TextUtils.isEmpty(selectedChannel.getImage().getUrl())) {
                    socialChannelView.setAvatar(Utilities.getName(selectedChannel.getName(), ""), selectedChannel.getImage().getUrl());
                } else {
                    socialChannelView.setAvatar(Utilities.getName(selectedChannel.getName(), ""), "");
                }
                if (isEditMode) {
                    socialChannelView.setNextButtonVisibility(View.GONE);
                } else {
                    socialChannelView.setNextButtonVisibility(View.VISIBLE);
                }

            } else {
                channelLayout.setVisibility(View.VISIBLE);
                socialChannelView.setVisibility(View.VISIBLE);
                channelTitle.setVisibility(View.GONE);
                socialChannelView.setTitle(getString(StringResourceIds.choose_channel));
                socialChannelView.setIvIconVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Dispatches by view identity: media views open the edited-image picker, tag views open the
     * user picker, the preview close button clears the preview, and the channel view opens the
     * channel picker.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == mediaImage || view == addMediaLayout) {
                try {
                    if (albumFiles != null) {
                        MediaPicker.pickEditedImages(this, true, false, false, albumFiles, ThemeHelper.loadStyle(this), new MediaPicker.PickCallback<AlbumFile>() {
                            @Override
                            public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> mediaFiles) {
                                try {
                                    albumFiles.clear();
                                    albumFiles.addAll(mediaFiles);
                                    applyPickedMedia(albumFiles);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            @Override
                            public void onError(String reason) {

                            }
                        });
                    }
                } catch (Exception e) {
                    logException(e);
                }
            } else if (view == tagUserImage || view == tagUserLayout || view == taggedUsersChips) {
                openUserTagPicker();
            } else if (view == urlPreview.closeButton) {
                clearUrlPreview();
            } else if (view == socialChannelView) {
                SocialChannelPickActivity.start(this, selectedChannel);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Without network, only the offline dialog is shown and no intent data is read. With network,
     * shared content first asks for storage permission (request 210, with the permission set
     * chosen by API level), and setup continues in onPermissionGranted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActionHelper.applyPreference(this, AppPreferences.getPreference(this));
            setNetworkAvailability(false);
            initViews();
            if (ActionHelper.isNetworkAvailable(this)) {
                readIntentExtras();
                ShareIntentData result = getIntent().getParcelableExtra("extra_param_result_key");
                if (result != null) {
                    final String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? BasePermissionActivity.PERMISSION_STORAGE_API_30 : BasePermissionActivity.PERMISSION_STORAGE;
                    requestRuntimePermissions(permissions, 210);
                } else {
                    initAfterIntent();
                }
            } else {
                showErrorDialog(getResources().getString(StringResourceIds.no_internet), getResources().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), getResources().getString(StringResourceIds.ok));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Posts the toast to the UI thread, so callers on any thread can use it.
     */
    public final void showToast(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(PostFeedActivityNew.this, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_post_feed_new;
    }

    /**
     * The toolbar menu is cleared before inflating so repeated invalidateOptionsMenu calls do not
     * stack items. The submit title depends on edit mode, and failures are only logged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (appBar != null) {
                if (appBar.getMenu() != null) {
                    appBar.getMenu().clear();
                }
                appBar.inflateMenu(MenuIds.menu_post_feed);
                MenuItem item = menu.findItem(ViewIds.action_submit);
                if (isEditMode) {
                    item.setTitle(StringResourceIds.update_capital);
                } else {
                    item.setTitle(StringResourceIds.action_menu_post);
                }
                if (appBar.getMenu() != null) {
                    tintMenuIcons(appBar.getMenu());
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the intent and asks for permission again, so onPermissionGranted handles the new
     * share and runs setup again.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        try {
            setIntent(newIntent);
            final String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? BasePermissionActivity.PERMISSION_STORAGE_API_30 : BasePermissionActivity.PERMISSION_STORAGE;
            requestRuntimePermissions(permissions, 210);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == ViewIds.action_submit) {
                submitPost();
            }
        } catch (Exception e) {
            logException(e);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog that cannot be cancelled, hides the form and blanks the toolbar title. Empty
     * arguments fall back to default strings. Its button calls onBackPressed, which closes at once
     * if nothing was entered and otherwise asks to discard.
     */
    public void showErrorDialog(String title, String message, String butText) {
        try {
            AlertDialog.Builder builder;
            AlertDialog alert;

            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(TextUtils.isEmpty(title) ? getString(StringResourceIds.information) : title);
            builder.setMessage(TextUtils.isEmpty(message) ? getString(StringResourceIds.feature_not_available) : message);

            builder.setPositiveButton(TextUtils.isEmpty(butText) ? getString(StringResourceIds.ok) : butText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            });
            alert = builder.create();
            topLayout.setVisibility(View.GONE);
            ThemeHelper.setupColoredToolbar(this, appBar, "");
            alert.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * For example, length 4998 shows 2 with the plural word, 4999 and 5000 show 1 and 0 with the
     * singular word, and 5001 shows the red error. Empty text hides the counter.
     */
    public final void updateCharCount(String currentText) throws Exception {
        try {
            int length = currentText.length();
            if (length >= 1) {
                lengthText.setVisibility(View.VISIBLE);
            } else {
                lengthText.setVisibility(View.GONE);
            }
            if (length <= 5000) {

                int remaining = 5000 - length;

                StringBuilder builder = new StringBuilder();
                builder.append(String.valueOf(remaining));
                builder.append(String.valueOf((remaining == 1 || remaining == 0) ? getString(StringResourceIds.character) : getString(StringResourceIds.characters)));
                builder.append(getString(StringResourceIds.remaining));
                String remainConst = builder.toString();
                lengthText.setText(remainConst);
                lengthText.setTextColor(defaultTextColor);
            } else if (length > 5000) {
                String err_mesage = getString(StringResourceIds.error_length, getString(StringResourceIds.text), 5000);
                lengthText.setText(err_mesage);
                lengthText.setTextColor(getResources().getColor(ColorIds.red));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public Class getViewModelClass() {
        return CreatePostViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new CreatePostViewModelFactory(getApplication(), this);
    }

    /**
     * Rebuilds mediaDataList from picked files. Types 1 and 3 become plain media, and type 2
     * becomes video with the path used for url, thumbnail and video URL. Any other type is
     * dropped, and the grid is made visible even when empty.
     */
    public final void applyPickedMedia(ArrayList<AlbumFile> mediaFiles) throws Exception {

        try {
            mediaDataList.clear();
            if (mediaFiles != null && mediaFiles.size() > 0) {
                for (int i = 0; i < mediaFiles.size(); i++) {
                    // media types: 1 image, 3 gif, 2 video
                    if (mediaFiles.get(i).getMediaType() == 1) {
                        MediaData data = new MediaData();
                        data.setUrl(mediaFiles.get(i).getPath());
                        mediaDataList.add(data);
                    } else if (mediaFiles.get(i).getMediaType() == 3) {
                        MediaData data = new MediaData();
                        data.setUrl(mediaFiles.get(i).getPath());
                        mediaDataList.add(data);
                    } else if (mediaFiles.get(i).getMediaType() == 2) {
                        MediaData data = new MediaData();
                        data.setThumbnailUrl(mediaFiles.get(i).getPath());
                        data.setUrl(mediaFiles.get(i).getPath());
                        data.setVideoUrl(mediaFiles.get(i).getPath());
                        data.setVideo(true);
                        mediaDataList.add(data);
                    }
                }
            }
            mediaGridView.setVisibility(View.VISIBLE);
            mediaGridView.setItems(mediaDataList, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReconnecting() {

    }


    /**
     * Posted on the main handler one second after a link is detected. Setting lastUrl before the
     * request keeps detectUrlInText from scheduling the same link again.
     */
    public class UrlPreviewTask implements Runnable {
        public String url;

        public UrlPreviewTask(String GetUrl) {
            url = GetUrl;
        }

        @Override
        public void run() {
            Utilities.e("Url", url + "    Inside run");

            lastUrl = url;
            viewModel.loadUrlPreview(url);

        }
    }


}
