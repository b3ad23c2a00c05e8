/*
 * Lets the user attach one picked image, video, audio clip or document and previews it in place of
 * a tap-to-add area. The subType field chooses which picker pickMedia opens, and each picker
 * callback stores its result in one of three shared lists (mediaFiles, audioFiles, docFiles)
 * before calling a show method that toggles which child layout is visible. Only the first entry of
 * each list is ever displayed, and refresh re-renders the prompt text and every preview from
 * whatever the lists currently hold. Picker callbacks clear the global AppPreferences.isPicking
 * flag when they finish. On Android 11 and later, documents go through a storage-access request,
 * then onStorageResult, openPicker and onFilesPicked.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;

import app.util.FileUtils;

import com.cybenex.common.activities.VideoPlayerActivity;
import androidx.fragment.app.Fragment;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.audioplayer.AudioPlayer;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.users.activities.UserProfileImageViewActivity;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

import app.mime.MimeTypes;

import media.picker.MediaPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import navigation.StorageAccess;

import images.BitmapUtils;
import app.util.ImageLoader;

import jp.wasabeef.blurry.Blurry;

import survey.QuestionType;

import navigation.PickedItem;

import navigation.NavigationHelper;


import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.ClickListenerWrapper;

import androidx.core.app.ActivityOptionsCompat;

import chat.ChatStrings;

import androidx.core.content.ContextCompat;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import media.MediaFileUtils;

import app.theme.ThemeHelper;

public class InteractionUploadMediaView extends RelativeLayout implements View.OnClickListener {

    /**
     * Host activity, taken from the constructor's context; it launches pickers and viewer
     * activities and supplies theme styling.
     */
    public AppCompatActivity activity;
    public LinearLayout tapToAddLayout;
    public ImageView showAttachmentLayout;
    public TextView textView;
    /**
     * Set by openPicker, either to the hosting SurveyActivity's helper or to a new one bound to
     * the activity.
     */
    public NavigationHelper storageHelper;
    /**
     * Picked image or video; pickImage and pickVideo replace it with a one-element list, and only
     * index 0 is previewed or opened.
     */
    public ArrayList<AlbumFile> mediaFiles;
    public ArrayList<AudioFile> audioFiles;
    /**
     * Picked documents; pickDocument replaces the list, while onFilesPicked appends up to ten
     * entries, and only index 0 is shown.
     */
    public ArrayList<DocFile> docFiles;
    public RelativeLayout questionMediaLayout;
    public ListAspectRatioImageViewWithFixedWidth queImage;
    public ImageView expandImage;
    public ImageView playButton;
    public ImageView attachmentIcon;
    public TextView attachmentName;
    public TextView attachmentSize;
    public RelativeLayout audioPlayerLayout, attachmentLayout;
    public ImageView closeAudioButton, closeMediaButton;
    public AudioPlayer audioPlayer;
    public Fragment baseFragment;
    /**
     * Chooses both the picker and the prompt text; any value other than video, audio or file is
     * treated as an image.
     */
    public int subType = QuestionType.SUB_TYPE_IMAGE;

    public ArrayList<DocFile> getAttachment() {

        return docFiles;
    }

    public ArrayList<AudioFile> getAudio() {
        return audioFiles;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public Fragment getBaseFragment() {
        return baseFragment;
    }

    public ImageView getIvIcon() {
        return showAttachmentLayout;
    }

    public ArrayList<AlbumFile> getMedia() {

        return mediaFiles;
    }

    public LinearLayout getRlTapToAdd() {
        return tapToAddLayout;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Reuses the host's helper when the host is a SurveyActivity, so picker results route through
     * that activity; null otherwise.
     */
    private NavigationHelper getNavigationHelper() {
        if (activity instanceof SurveyActivity) {
            return ((SurveyActivity) activity).getNavigationHelper();
        }
        return null;
    }

    /**
     * Any exception a picker launch throws is logged here, so callers never see it.
     */
    public final void pickMedia() {
        try {
            if (subType == QuestionType.SUB_TYPE_VIDEO)
                pickVideo();
            else if (subType == QuestionType.SUB_TYPE_AUDIO)
                pickAudio();
            else if (subType == QuestionType.SUB_TYPE_FILE)
                pickDocument();
            else {

                pickImage();
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * The expand icon clears the media just as both close buttons do; only the tap-to-add area
     * opens a picker.
     */
    @Override
    public void onClick(View v) {
        if (v == tapToAddLayout)
            pickMedia();
        else if (v == closeAudioButton || v == closeMediaButton || v == expandImage)
            clearMedia();

    }

    /**
     * Request code 1 is the only one that reopens the file picker; other codes are ignored.
     */
    public void onStorageResult(int requestCode) {
        if (requestCode == 1) {
            openPicker();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setBaseFragment(Fragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public void setIvIcon(ImageView ivIcon) {
        this.showAttachmentLayout = ivIcon;
    }

    public void setRlTapToAdd(LinearLayout rlTapToAdd) {
        this.tapToAddLayout = rlTapToAdd;
    }

    // Copies the content behind the uri into the app's files directory and returns the local path.
    public final String copyToLocalFile(Uri uri, String folderName) {

        String filename = "";
        long size = 0;
        // Asks the content resolver for just the display name and byte size of the content behind
        // the uri.
        Cursor returnCursor = AppPreferences.appContext.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        // Only the last path segment of the reported name is kept, so the copy always lands
        // directly inside the target folder.
        filename = lastNameComponent(returnCursor.getString(nameIndex));
        size = returnCursor.getLong(sizeIndex);
        String sizeStr = Long.toString(size);
        File localFile;
        // An empty folder name writes straight into the files directory; otherwise the subfolder
        // is created once with a single mkdir, so its parent must already exist.
        if (!folderName.equals("")) {
            File hubengageFloder = new File(AppPreferences.appContext.getFilesDir() + "/" + folderName);
            if (!hubengageFloder.exists()) {
                hubengageFloder.mkdir();
            }
            localFile = new File(AppPreferences.appContext.getFilesDir() + "/" + folderName + "/" + filename);
        } else
            localFile = new File(AppPreferences.appContext.getFilesDir() + "/" + filename);
        // Copies in 1 KiB chunks until read returns -1; on any exception the error is only logged.
        try {
            InputStream input = AppPreferences.appContext.getContentResolver().openInputStream(uri);
            OutputStream output = new FileOutputStream(localFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1)
                output.write(buffer, 0, len);
            input.close();
            output.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());

        }
        // The path is returned even when the copy failed, so callers' null checks do not detect a
        // failed copy.
        return localFile.getPath();
    }

    /**
     * Strips any directory part, e.g. "docs/reports/q1.pdf" yields "q1.pdf"; a null name stays
     * null.
     */
    private static String lastNameComponent(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    public InteractionUploadMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractionUploadMediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other two constructors delegate here with zero style defaults.
     */
    public InteractionUploadMediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The context must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) context;

        // Failures while inflating or binding child views are only printed, leaving the view
        // partly built.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout and returns this view, so looking
        // ids up on v or on this finds the same children.
        View v = inflater.inflate(LayoutIds.interaction_media_view, this);
        questionMediaLayout = v.findViewById(ViewIds.rlQuestionMedia);
        LinearLayout attachmentContainer = v.findViewById(ViewIds.llAttachment);
        queImage = v.findViewById(ViewIds.ivQueImage);
        expandImage = v.findViewById(ViewIds.ivExpand);
        playButton = v.findViewById(ViewIds.playButton);
        audioPlayer = v.findViewById(ViewIds.audioPlayer);
        attachmentIcon = findViewById(ViewIds.ivAttachment);
        attachmentName = findViewById(ViewIds.tvAttachment);
        attachmentSize = findViewById(ViewIds.tvAttachmentSize);
        tapToAddLayout = v.findViewById(ViewIds.rlTapToAdd);
        showAttachmentLayout = v.findViewById(ViewIds.ivIcon);
        textView = v.findViewById(ViewIds.tvText);
        audioPlayerLayout = v.findViewById(ViewIds.rlAudioPlayer);
        closeAudioButton = v.findViewById(ViewIds.ivCloseAudio);
        attachmentLayout = v.findViewById(ViewIds.rlAttachment);
        closeMediaButton = v.findViewById(ViewIds.ivCloseMedia);
        // All four controls share onClick, which tells them apart by identity.
        tapToAddLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
        expandImage.setOnClickListener(new ClickListenerWrapper(this::onClick));
        closeMediaButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        closeAudioButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        // At construction the lists are still null and subType is the image default, so this only
        // sets the image prompt text.
        refresh();
        // Tapping the preview opens the first media file full screen, and does nothing when no
        // media has been picked.
        queImage.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaFiles != null && mediaFiles.size() > 0 && mediaFiles.get(0) != null) {
                    // Video subtypes open the player with the file path as the intent data and a
                    // content_type extra of 3.
                    if (subType == QuestionType.SUB_TYPE_VIDEO) {
                        Intent nextIntent = new Intent(activity, VideoPlayerActivity.class)
                                .setData(Uri.parse(mediaFiles.get(0).getPath()))
                                .putExtra("content_type", 3);
                        activity.startActivity(nextIntent);
                    } else if (mediaFiles != null && mediaFiles.size() > 0) {

                        // Images open a viewer with a shared-element transition from the preview,
                        // using the transition name string so both screens animate the same view.
                        if (!TextUtils.isEmpty(mediaFiles.get(0).getPath())) {
                            Intent intent = new Intent(getContext(), UserProfileImageViewActivity.class);
                            intent.putExtra("extra_image_url", mediaFiles.get(0).getPath());
                            String transitionName = getContext().getString(ChatStrings.transition);
                            ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    activity,
                                    queImage,
                                    transitionName);
                            ContextCompat.startActivity(activity, intent, transitionOptions.toBundle());
                        }
                    }
                }
            }
        }));
    }

    /**
     * Redraws everything from current state; call it after setSubType or after filling the lists
     * from outside so the prompt and previews match.
     */
    public void refresh() {
        try {
            if (subType == QuestionType.SUB_TYPE_VIDEO) {
                textView.setText(getResources().getString(StringResourceIds.survey_select_video));
            } else if (subType == QuestionType.SUB_TYPE_AUDIO) {
                textView.setText(getResources().getString(StringResourceIds.survey_select_audio));
            } else if (subType == QuestionType.SUB_TYPE_FILE) {
                textView.setText(getResources().getString(StringResourceIds.survey_select_file));
            } else {
                textView.setText(getResources().getString(StringResourceIds.survey_select_image));
            }

            // Both preview methods run in turn; when media exists and its file is on disk,
            // showPictureMedia's video layout, with the play button, is what stays visible.
            showMediaImage();
            showPictureMedia();
            // The audio uri is built from the first audio file's path, or null when there is no
            // audio; setAudio then checks the list again itself.
            setAudio(audioFiles != null && audioFiles.size() > 0 && !TextUtils.isEmpty(audioFiles.get(0).getPath())
                    ? Uri.fromFile(new File(audioFiles.get(0).getPath())) : null);
            showAttachmentInfo();
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * The tap-to-add border and tint use the theme's button background color, while the icon and
     * prompt text use the passed colorCode.
     */
    public void setStylingToView(int colorCode) {

        int nColor = ThemeHelper.getButtonBackgroundColor(activity);
        ThemeHelper.applyBorderAndTint(tapToAddLayout, nColor);
        showAttachmentLayout.setColorFilter(colorCode);
        textView.setTextColor(colorCode);
    }

    /**
     * A subType of -1 maps to the image default; this does not redraw, so refresh is needed to
     * update the prompt.
     */
    public void setSubType(int subType) {
        if (subType == -1)
            this.subType = QuestionType.SUB_TYPE_IMAGE;
        else
            this.subType = subType;
    }

    /**
     * The result callback is registered on the helper before the picker opens so the selection
     * reaches onFilesPicked.
     */
    public final void openPicker() {
        if (getNavigationHelper() != null) {
            storageHelper = getNavigationHelper();
        } else {
            storageHelper = new NavigationHelper(activity);
        }
        storageHelper.setOnFileSelected((requestCode, files) -> onFilesPicked(requestCode, files));

        String[] mimeTypes = MimeTypes.mimeTypes;

        // Opens the picker with request code 3 and the full MimeTypes list.
        storageHelper.openFilePicker(3, false, mimeTypes);
    }

    /**
     * Converts each picked item into a DocFile and appends it to docFiles, so earlier picked
     * documents stay in the list ahead of new ones.
     */
    private Object onFilesPicked(Integer requestCode, List files) {
        if (files != null && !files.isEmpty()) {
            // At most the first 10 picked files are taken
            for (int i = 0; i < (files.size() > 10 ? 10 : files.size()); i++) {
                DocFile docFile = new DocFile();
                docFile.setName(((PickedItem) files.get(i)).getName());
                docFile.setTitle(((PickedItem) files.get(i)).getName());
                docFile.setSize(((PickedItem) files.get(i)).getSize());
                // The extension is the text between the first and second dot, e.g. "notes.txt"
                // gives "txt"; a name without a dot gives an empty string.
                String[] nameParts = ((PickedItem) files.get(i)).getName().split("\\.");
                docFile.setExtension(nameParts.length > 1 ? nameParts[1] : "");
                docFile.setMimeType(((PickedItem) files.get(i)).getMimeType());
                // Uses a real file path when FileUtils can resolve one from the uri; otherwise the
                // content is copied into app storage and that copy's path is used.
                String filePath = FileUtils.getFilePath(activity, ((PickedItem) files.get(i)).getUri());
                if (filePath != null) {
                    docFile.setPath(filePath);
                } else {
                    String localPath = copyToLocalFile(((PickedItem) files.get(i)).getUri(), "hubengage");
                    if (localPath != null)
                        docFile.setPath(localPath);
                }
                // The list is created lazily on the first picked file.
                if (docFiles == null) {
                    docFiles = new ArrayList<>();
                }
                docFiles.add(docFile);
            }
            try {
                showAttachmentInfo();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs even when nothing was picked, so the picking flag is cleared on an empty selection.
        AppPreferences.isPicking = false;
        return null;
    }

    /**
     * Empties the lists in place rather than replacing them, hides all three previews and shows
     * the tap-to-add area again.
     */
    public final void clearMedia() {
        if (mediaFiles != null)
            mediaFiles.clear();
        if (audioFiles != null)
            audioFiles.clear();
        if (docFiles != null)
            docFiles.clear();
        questionMediaLayout.setVisibility(View.GONE);
        audioPlayerLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        tapToAddLayout.setVisibility(View.VISIBLE);
        this.invalidate();
    }

    /**
     * Android 11 and later only request storage access, and only when a base fragment has been
     * set; the file picker opens later through onStorageResult.
     */
    public final void pickDocument() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getBaseFragment() != null)
                StorageAccess.requestAccess(getBaseFragment());
        } else {
            // Older versions use the in-app document picker, passing the current docFiles as its
            // input.
            MediaPicker.pickDocumentsWithConfig(activity, false, false, false, docFiles, 1.0, ThemeHelper.loadStyle(activity), new MediaPicker.PickCallback() {
                @Override
                public void onError(String error) {
                    AppPreferences.isPicking = false;
                }

                @Override
                public void onResult(MediaPicker.MediaType type, ArrayList list) {

                    try {
                        if (list != null && !list.isEmpty()) {
                            // The list is replaced by a one-element list holding a copy of the
                            // first picked document.
                            docFiles = new ArrayList<>();
                            DocFile docFile = new DocFile(((DocFile) list.get(0)));
                            docFiles.add(docFile);
                            showAttachmentInfo();
                        }
                        // The picking flag is cleared only when showing the attachment info
                        // completes without throwing; an error from the picker clears it too.
                        AppPreferences.isPicking = false;
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            });
        }
    }

    /**
     * Acts only when the first audio file has a non-empty path; the uri is used only to resolve a
     * playable file path.
     */
    private void setAudio(Uri uri) throws Exception {
        if (audioFiles != null && audioFiles.size() > 0 && !TextUtils.isEmpty(audioFiles.get(0).getPath())) {
            audioPlayerLayout.setVisibility(View.VISIBLE);

            // When the uri resolves to a file path, the player plays it directly.
            String filePath = FileUtils.getFilePath(AppPreferences.appContext, uri);
            if (filePath != null) {
                audioPlayer.setUrl(filePath);
            } else {
                // Otherwise the content is copied into app storage and the player is given the
                // first audio file's stored path.
                String localPath = copyToLocalFile(uri, "hubengage");
                if (localPath != null)
                    audioPlayer.setUrl(audioFiles.get(0).getPath());
            }
            showAudioLayout();
        }
    }

    /**
     * The result replaces audioFiles with a copy of the first picked clip; an empty result throws
     * inside the try and is only printed.
     */
    public final void pickAudio() throws Exception {
        MediaPicker.pickMedia(activity, false, ThemeHelper.loadStyle(activity), new MediaPicker.PickCallback() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList list) {
                try {
                    audioFiles = new ArrayList<>();
                    Uri uri = Uri.fromFile(new File(((AudioFile) list.get(0)).getPath()));
                    AudioFile audioFile = new AudioFile(((AudioFile) list.get(0)));
                    audioFiles.add(audioFile);
                    setAudio(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after the try, so the picking flag resets whether or not setting up the
                // audio succeeded.
                AppPreferences.isPicking = false;
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * The result replaces mediaFiles with a copy of the first picked image and previews it in the
     * image layout.
     */
    public final void pickImage() throws Exception {

        MediaPicker.pickImagesWithConfig(activity, false, true, false, false, ThemeHelper.loadStyle(getContext()), new MediaPicker.PickCallback() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList list) {

                try {
                    mediaFiles = new ArrayList<>();
                    AlbumFile albumFile = new AlbumFile(((AlbumFile) list.get(0)));
                    mediaFiles.add(albumFile);
                    showMediaImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.Log(e);
                }
                AppPreferences.isPicking = false;

            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * The result replaces mediaFiles with a copy of the first picked video and previews it with
     * the play button.
     */
    public final void pickVideo() throws Exception {
        MediaPicker.pickVideoWithConfig(activity, false, true, false, ThemeHelper.loadStyle(activity), new MediaPicker.PickCallback() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList list) {
                try {
                    mediaFiles = new ArrayList<>();
                    AlbumFile albumFile = new AlbumFile(((AlbumFile) list.get(0)));
                    mediaFiles.add(albumFile);
                    showPictureMedia();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppPreferences.isPicking = false;
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Image preview: media area and expand icon shown, play button, attachment row and tap-to-add
     * area hidden.
     */
    public final void showImageLayout() {

        questionMediaLayout.setVisibility(View.VISIBLE);
        queImage.setVisibility(View.VISIBLE);
        expandImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        tapToAddLayout.setVisibility(View.GONE);


    }

    /**
     * Audio preview: only the player row stays visible among the preview areas.
     */
    public final void showAudioLayout() {
        questionMediaLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        audioPlayerLayout.setVisibility(View.VISIBLE);
        tapToAddLayout.setVisibility(View.GONE);
    }

    /**
     * Same as the image layout but with the play button visible.
     */
    public final void showVideoLayout() {
        questionMediaLayout.setVisibility(View.VISIBLE);
        queImage.setVisibility(View.VISIBLE);
        expandImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(View.GONE);
        tapToAddLayout.setVisibility(View.GONE);
    }

    /**
     * Document preview: the attachment row replaces the media area and tap-to-add area; the audio
     * row is left as it is.
     */
    public final void showAttachmentLayout() {
        questionMediaLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.VISIBLE);
        tapToAddLayout.setVisibility(View.GONE);
    }


    public final void showMediaImage() throws Exception {
        if (mediaFiles != null && mediaFiles.size() > 0) {
            // The uri is built without checking that the path is non-empty or that the file
            // exists.
            Uri uri = Uri.fromFile(new File(mediaFiles.get(0).getPath()));
            String fileUrl = uri.toString();
            try {
                CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> glideAnimation) {
                        if (bitmap != null) {
                            try {
                                queImage.setImageBitmap(bitmap);
                                // Shows a blurred copy of the loaded bitmap
                                Blurry.with(getContext())
                                        .async()
                                        .radius(10)
                                        .sampling(8)
                                        .from(BitmapUtils.transform(bitmap))
                                        .into(queImage);
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                };
                ImageLoader.getInstance().loadBitmap(getContext(), fileUrl, bitmapTarget);
            } catch (Exception e) {
                Utilities.Log(e);
            }
            // Switches to the image layout as soon as a file is listed, before the asynchronous
            // load finishes or even if it fails.
            showImageLayout();
        }
    }

    /**
     * Like showMediaImage, but it runs only when the first path is non-empty and the file exists,
     * loads the raw path rather than a uri, and ends in the video layout.
     */
    public final void showPictureMedia() throws Exception {
        if (mediaFiles != null && mediaFiles.size() > 0) {
            if (!TextUtils.isEmpty(mediaFiles.get(0).getPath())) {
                if (MediaFileUtils.fileExists(mediaFiles.get(0).getPath())) {
                    CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> glideAnimation) {
                            if (bitmap != null) {
                                try {
                                    queImage.setImageBitmap(bitmap);
                                    Blurry.with(getContext())
                                            .async()
                                            .radius(10)
                                            .sampling(8)
                                            .from(BitmapUtils.transform(bitmap))
                                            .into(queImage);
                                } catch (Exception e) {
                                    Utilities.Log(e);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            super.onLoadFailed(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            super.onLoadStarted(drawable);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    };
                    // Loading is asynchronous; the target sets the bitmap, then replaces it with a
                    // blurred copy.
                    ImageLoader.getInstance().loadBitmap(getContext(), mediaFiles.get(0).getPath(), bitmapTarget);
                    showVideoLayout();
                }
            }
        }
    }

    /**
     * Shows the first document's display name, formatted size and icon in the attachment row.
     */
    public final void showAttachmentInfo() throws Exception {
        if (docFiles != null && docFiles.size() > 0) {
            attachmentName.setText("" + docFiles.get(0).getDisplayName());
            attachmentSize.setText("" + MediaFileUtils.formatFileSize(docFiles.get(0).getSize()));
            // An icon resource of 0 means none is set, so an icon is chosen from the file
            // extension instead.
            if (docFiles.get(0).getIconRes() == 0)
                attachmentIcon.setImageResource(Utilities.getAttachmentIconByExtension(docFiles.get(0).getExtension()));
            else
                attachmentIcon.setImageResource(docFiles.get(0).getIconRes());
            showAttachmentLayout();
        }
    }
}
