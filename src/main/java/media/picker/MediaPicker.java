/*
 * Launches the album, audio, document and recorder pickers and hands each selection to a
 * PickCallback, tagged with a MediaType. Configuration lives in public static fields. Each public
 * entry point first rewinds those fields with resetDefaults, then overwrites them from its
 * arguments and a preference map through applyColorConfig, and only then dispatches. Dispatch goes
 * through dispatchPick or a per-kind wrapper that chooses the new or legacy builder from useNewUi,
 * and every launcher reads the fields at the moment it starts. The share handlers resolve incoming
 * Uris to paths, copy them with ShareCopyTask and reopen the album with the copies preselected,
 * sharing AlbumActivity.preselectedFiles with clearPreviewList.
 */
package media.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cybenex.app.activities.SplashScreen;
import com.cybenex.base.ShareIntentData;
import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.theme.ThemeHelper;
import files.UriFileResolver;
import picker.PickerFactory;
import callback.ResultCallback;
import pickerbuilder.AlbumPickerBuilder;
import pickerbuilder.AudioPickerBuilder;
import pickerbuilder.AudioRecorderBuilder;
import pickerbuilder.AudioSinglePickerBuilder;
import pickerbuilder.DocumentLegacyBuilder;
import pickerbuilder.DocumentPickerBuilder;
import pickerbuilder.GifAlbumBuilder;
import pickerbuilder.GifPickerBuilder;
import pickerbuilder.ImagePickerBuilder;
import pickerbuilder.ImagePickerWithAudioBuilder;
import pickerbuilder.ImageVideoLegacyBuilder;
import pickerbuilder.ImageVideoPickerBuilder;
import pickerbuilder.VideoPickerBuilder;
import pickerbuilder.VideoRecorderBuilder;
import sharetask.ShareCopyTask;
import sharetask.ShareTaskParams;

/**
 * Every member is static, so configuration is process-wide: two flows started one after another
 * share these fields, and the second entry point's resetDefaults overwrites what the first one
 * set. Values the first flow already handed to its builder are not affected.
 */
public class MediaPicker {
    /**
     * Receives document picks in dispatchPick on API 30 and above. Among the methods here only
     * launchPicker assigns it, by casting its Activity, so that Activity must implement
     * ActivityHost before DOCUMENTS is dispatched on that branch.
     */
    public static ActivityHost host;

    /**
     * Selection limit passed to the image, video and image-plus-video builders, both new and
     * legacy. GIF, audio, document and the shared album launches do not receive it. resetDefaults
     * puts it back to 3.
     */
    public static int maxSelectCount = 3;
    /**
     * Passed to every new-UI builder. openAlbumWithSelection passes a fixed 1 instead.
     * resetDefaults restores 10.
     */
    public static int maxPreviewCount = 10;
    /**
     * Read by pickDocument, pickImageOrVideo, pickGifFlow, pickImages, pickVideo and pickAudio to
     * choose the new or the legacy builder. resetDefaults does not touch it, so it keeps the last
     * value assigned until an entry point sets it again.
     */
    public static boolean useNewUi = true;
    public static boolean showCamera = true;
    /**
     * Passed as compress to the image, video, image-plus-video and document builders, not only to
     * the image ones.
     */
    public static boolean compressImages = false;
    /**
     * Not restored by resetDefaults. launchPicker, pickEditedImages, pickImagesWithConfig and
     * pickDocumentsWithConfig assign it, while the other entry points run with whatever value it
     * last held.
     */
    public static boolean allowPreview = false;
    /**
     * Only the new document builder reads it, through crop(). launchPicker and
     * pickDocumentsWithConfig set it, and resetDefaults leaves it unchanged.
     */
    public static boolean cropImages = false;
    /**
     * Read by both audio launchers through withRecorder. dispatchPick sets it to false for
     * PICK_AUDIO and true for PICK_AUDIO_WITH_RECORDER, and resetDefaults sets it back to true.
     */
    public static boolean pickAudioWithRecorder = true;
    /**
     * None of the methods here assign it, so every builder that takes allowEdit receives this
     * field's current value, false unless changed from outside the class.
     */
    public static boolean allowEdit = false;

    /**
     * Title for every Widget built here. resetDefaults sets it back to the empty string.
     */
    public static String widgetTitle = "";
    /**
     * Size limit handed to both document builders. Only pickDocumentsWithConfig assigns it, and
     * resetDefaults does not restore it, so a limit set there stays in force for later document
     * picks.
     */
    public static double maxFileSizeMb = 100;

    /**
     * Fallback colors used by applyColorConfig, resetDefaults and the theme-reading catch blocks.
     * Because every Widget parses the color fields with Color.parseColor, these strings must be in
     * a form that method accepts.
     */
    public static String defaultColor = "#1e88e5";
    public static String defaultBackgroundColor = "#1e88e5";
    /**
     * The three color fields are parsed with Color.parseColor each time a launcher builds its
     * Widget. That method throws IllegalArgumentException for text it cannot read, so anything
     * stored here must be a form such as #RRGGBB.
     */
    public static String toolbarColor = "#1e88e5";
    public static String statusBarColor = "#1e88e5";
    /**
     * Its fallback is written as a literal in resetDefaults, applyColorConfig and both theme catch
     * blocks rather than taken from a default field.
     */
    public static String toolbarTextColor = "#FFFFFF";

    /**
     * Passed as checkedList to the new image, video, GIF and image-plus-video builders.
     * launchPicker resets it to an empty list, pickEditedImages points it at the caller's list
     * object, and openAlbumWithSelection replaces it with a fresh list holding the preselection.
     */
    public static ArrayList<AlbumFile> selectedImages;
    /**
     * Checked list for the new audio picker. None of the entry points here assign it, so it is
     * passed as whatever it currently holds.
     */
    public static ArrayList<AudioFile> selectedAudios;
    /**
     * Checked list for the new document builder. launchPicker starts it empty, and
     * pickDocumentsWithConfig points it at the caller's list object.
     */
    public static ArrayList<DocFile> selectedDocs;

    /**
     * Given to the new image, video and document builders and to the legacy image builder. Only
     * launchPicker sets it, and resetDefaults does not clear it. openAlbumWithSelection uses its
     * own parameter instead.
     */
    public static GroupDetails groupDetails;
    /**
     * Holds the dialog created by the most recent multi-type pickFromTypes call; each such call
     * replaces it with a new dialog.
     */
    public static TypeChooserDialog chooserDialog;

    /**
     * Implemented by the hosting Activity. On API 30 and above, dispatchPick calls it with true
     * and DOCUMENTS instead of starting a builder, and the PickCallback given to that dispatch is
     * not called by this class.
     */
    public interface ActivityHost {
        void onDocumentPick(Boolean aBoolean, MediaType mediaType);
    }

    public enum ShareType {
        EXTERNAL_SHARE,
        INTERNAL_SHARE
    }

    /**
     * Serves both as a request and as a result tag: dispatchPick switches on it, and every
     * ResultCallback here labels its list with one constant. Both audio launchers tag PICK_AUDIO
     * even when dispatched as PICK_AUDIO_WITH_RECORDER.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        IMAGE_VIDEO,
        GIF,
        RECORDER,
        PICK_AUDIO,
        PICK_AUDIO_WITH_RECORDER,
        DOCUMENTS
    }
    public enum ViewMode {LIST, GRID}
    public enum SortOrder {SORT_DATE, SORT_COMMENT, SORT_LIKE}

    /**
     * onResult receives the tag and the picker's list, and onError receives the message passed to
     * onCancel. Every call here is guarded by a null check, so cb may be null and the picker still
     * runs.
     */
    public interface PickCallback<T> {
        void onResult(MediaType type, ArrayList<T> items);
        void onError(String error);
    }


    /**
     * The new path also hands over selectedDocs, cropImages, groupDetails and allowPreview, while
     * the legacy path only takes maxFileSizeMb and the Widget.
     */
    public static void pickDocument(Context context, PickCallback cb) {
        if (useNewUi)
            pickDocumentFiles(context, cb);
        else
            pickDocumentsLegacy(context, cb);
    }

    /**
     * The new path seeds the picker with selectedImages and maxPreviewCount, which the legacy path
     * does not receive.
     */
    public static void pickImageOrVideo(Context context, PickCallback cb) {
        if (useNewUi)
            pickImageVideoFiles(context, cb);
        else
            pickImageVideoLegacy(context, cb);

    }

    /**
     * Called from dispatchPick for GIF.
     */
    public static void pickGifFlow(Context context, PickCallback cb) {
        if (useNewUi)
            pickGifFiles(context, cb);
        else
            pickGif(context, cb);

    }

    /**
     * The legacy branch is the only legacy launcher that receives groupDetails.
     */
    public static void pickImages(Context context, PickCallback cb) {
        if (useNewUi)
            pickImageFiles(context, cb);
        else
            pickImageOnly(context, cb);

    }

    /**
     * Neither branch passes allowPreview.
     */
    public static void pickVideo(Context context, PickCallback cb) {
        if (useNewUi)
            pickVideoFiles(context, cb);
        else
            pickVideoOnly(context, cb);

    }

    /**
     * Legacy GIF album: only the Widget is configured, so the selection limit, camera, compression
     * and preselection fields have no effect. Both outcomes call cb first and then
     * clearPreviewList.
     */
    public static void pickGif(Context context, PickCallback cb) {

        GifAlbumBuilder gifAlbumBuilder = PickerFactory.gif(context).legacyPicker();
        // Colors are parsed into ints here, at launch, so later changes to the color fields do not
        // reach a picker that has already started.
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        gifAlbumBuilder
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.GIF, result);
                        // Runs after cb returns, so during the callback
                        // AlbumActivity.preselectedFiles still holds its entries. If result is
                        // that same list object, it is emptied once cb has returned.
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Legacy image picker: receives the limit, compression, group details, camera, preview and
     * edit flags. Neither maxPreviewCount nor selectedImages is passed.
     */
    public static void pickImageOnly(Context context, PickCallback cb) {
        ImagePickerWithAudioBuilder picker = PickerFactory.image(context).legacyPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        picker
                .maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .groupDetails(groupDetails)
                .camera(showCamera)
                .allowPreview(allowPreview)
                .allowEdit(allowEdit)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.IMAGE, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * The legacy video builder comes from video().legacyPicker() as a VideoRecorderBuilder.
     * groupDetails and allowPreview are not passed.
     */
    public static void pickVideoOnly(Context context, PickCallback cb) {
        VideoRecorderBuilder videoRecorderBuilder = PickerFactory.video(context).legacyPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        videoRecorderBuilder
                .maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .camera(showCamera)
                .allowEdit(allowEdit)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.VIDEO, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Configures only the Widget and tags results RECORDER. Like the other audio and document
     * launchers, it does not call clearPreviewList on either outcome.
     */
    public static void recordAudio(Context context, PickCallback cb) {
        AudioRecorderBuilder audioRecorderBuilder = PickerFactory.audioRecorder(context);
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        audioRecorderBuilder
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AudioFile>>() {
                    @Override
                    public void onResult(ArrayList<AudioFile> result) {
                        if (cb != null) cb.onResult(MediaType.RECORDER, result);
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                    }
                })
                .start();
    }

    /**
     * Maps one MediaType to its launcher; all eight constants have a case. The two audio cases
     * differ only in the pickAudioWithRecorder value they set first, and that value persists until
     * resetDefaults or another audio dispatch changes it. A null type throws NullPointerException
     * at the switch.
     */
    public static void dispatchPick(Context context, MediaType type, PickCallback cb) {
        switch (type) {
            case PICK_AUDIO:
                // Must be assigned before pickAudio, because the launcher reads it while
                // configuring withRecorder.
                pickAudioWithRecorder = false;
                pickAudio(context, cb);
                break;
            case PICK_AUDIO_WITH_RECORDER:
                pickAudioWithRecorder = true;
                pickAudio(context, cb);
                break;
            case RECORDER:
                recordAudio(context, cb);
                break;
            case DOCUMENTS:
                // From API 30 on, the host activity handles document picking itself
                if (Build.VERSION.SDK_INT >= 30) {
                    // cb is not used on this branch, and host must already be assigned, which
                    // launchPicker does.
                    host.onDocumentPick(true, type);
                } else {
                    pickDocument(context, cb);
                }
                break;
            case GIF:
                pickGifFlow(context, cb);
                break;
            case IMAGE:
                pickImages(context, cb);
                break;
            case VIDEO:
                pickVideo(context, cb);
                break;
            case IMAGE_VIDEO:
                pickImageOrVideo(context, cb);
                break;
        }
    }

    /**
     * Toolbar and status bar both take app_toolbar_background_color, and the text color takes
     * app_toolbar_foreground_color. For a map holding only app_toolbar_foreground_color=#000000,
     * the result is toolbarColor=defaultColor, statusBarColor=defaultBackgroundColor and
     * toolbarTextColor=#000000. A null map makes containsKey throw, which the catch turns into the
     * three defaults. Values are stored without checking, so text Color.parseColor cannot read
     * only fails when a launcher builds its Widget.
     */
    public static void applyColorConfig(HashMap<String, String> config) {
        try {
            toolbarColor = config.containsKey("app_toolbar_background_color") ? config.get("app_toolbar_background_color") : defaultColor;
            statusBarColor = config.containsKey("app_toolbar_background_color") ? config.get("app_toolbar_background_color") : defaultBackgroundColor;
            toolbarTextColor = config.containsKey("app_toolbar_foreground_color") ? config.get("app_toolbar_foreground_color") : "#FFFFFF";
        } catch (Exception error) {
            toolbarColor = defaultColor;
            statusBarColor = defaultBackgroundColor;
            toolbarTextColor = "#FFFFFF";
        }
    }

    /**
     * Restores the counts, camera, compression, recorder flag, title and colors. useNewUi,
     * allowPreview, cropImages, allowEdit, maxFileSizeMb, groupDetails, host and the selected
     * lists carry over unless the entry point assigns them after this call. Because this
     * overwrites the colors, every caller runs applyColorConfig after it.
     */
    public static void resetDefaults() {
        maxSelectCount = 3;
        maxPreviewCount = 10;
        showCamera = true;
        compressImages = false;
        pickAudioWithRecorder = true;
        widgetTitle = "";
        toolbarColor = defaultColor;
        statusBarColor = defaultBackgroundColor;
        toolbarTextColor = "#FFFFFF";
    }

    /**
     * Reopens the album in shared mode with preSelected checked. msgId, compress and groupDetails
     * come from the arguments, not the static fields; the preview count is fixed at 1; and results
     * are tagged IMAGE_VIDEO. preSelected must be non-null, since addAll throws
     * NullPointerException on null.
     */
    public static void openAlbumWithSelection(Context context, int msgId, boolean compress, GroupDetails groupDetails,
                                              ArrayList<AlbumFile> preSelected, PickCallback cb) {

        // selectedImages becomes a new list with the same elements, while
        // AlbumActivity.preselectedFiles points at preSelected itself. A later clearPreviewList
        // therefore empties the caller's list object, not this copy, unless preselectedFiles has
        // been repointed.
        selectedImages = new ArrayList<>();
        selectedImages.addAll(preSelected);
        AlbumActivity.preselectedFiles = preSelected;

        AlbumPickerBuilder albumBuilder = PickerFactory.album(context);
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        albumBuilder
                .compress(compress)
                .groupDetails(groupDetails)
                .camera(MediaPicker.showCamera)
                .maxPreviewCount(1)
                .allowEdit(allowEdit)
                .sharedMode(true)
                .messageId(msgId)
                .checkedList(selectedImages)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.IMAGE_VIDEO, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Launches the audio picker: reset, colors, then useNewUi from visibility_only. Since
     * resetDefaults sets pickAudioWithRecorder to true, the recorder option is on.
     */
    public static void pickMedia(Activity context, boolean visibility_only, HashMap<String, String> app_preference_data, PickCallback cb) {
        resetDefaults();
        applyColorConfig(app_preference_data);
        useNewUi = visibility_only;
        pickAudio(context, cb);
    }

    /**
     * Main entry for a set of types. The cast to ActivityHost throws ClassCastException if the
     * Activity does not implement it. Both selection lists start empty, so the builders receive
     * empty checked lists. prefs arrives as a raw HashMap and is passed to applyColorConfig
     * unchecked.
     */
    public static void launchPicker(Activity context, MediaType[] types, boolean newUi, boolean showCameraFlag,
                                    boolean compress, GroupDetails details, boolean showPreview, boolean enableCrop,
                                    HashMap prefs, PickCallback cb) {
        resetDefaults();
        host = ((ActivityHost) context);
        showCamera = showCameraFlag;
        compressImages = compress;
        applyColorConfig(prefs);
        useNewUi = newUi;
        groupDetails = details;
        allowPreview = showPreview;
        cropImages = enableCrop;
        selectedDocs = new ArrayList<>();
        selectedImages = new ArrayList<>();
        // Runs last, so the dialog or picker it opens sees every field assigned above.
        pickFromTypes(context, types, cb);
    }

    /**
     * Empties the list in place rather than replacing it, so any other reference to the same
     * object, such as a result list already handed to a callback, sees it empty too. A null or
     * empty list is left alone.
     */
    public static void clearPreviewList() {
        ArrayList<AlbumFile> preselected = AlbumActivity.preselectedFiles;
        if (preselected != null && !preselected.isEmpty()) {
            AlbumActivity.preselectedFiles.clear();
        }
    }

    /**
     * Handles a share with several Uris: it colors the picker from ThemeHelper, resolves each Uri
     * to a path, copies the paths with ShareCopyTask and opens the album with the copies checked.
     * If no Uri resolves, or the copy fails, cb is never called.
     */
    public static void handleMultipleShared(Context context, ShareIntentData shareData, PickCallback cb) {
        try {
            // Masking with 0xFFFFFF drops the alpha byte so the result is six hex digits that
            // Color.parseColor reads as opaque: 0x80102030 & 0xFFFFFF is 0x102030, formatted as
            // #102030. The status bar and toolbar both take the background color.
            statusBarColor = String.format("#%06X", ThemeHelper.getToolbarBackgroundColor(context) & 0xFFFFFF);
            toolbarColor = String.format("#%06X", ThemeHelper.getToolbarBackgroundColor(context) & 0xFFFFFF);
            toolbarTextColor = String.format("#%06X", ThemeHelper.getToolbarForegroundColor(context) & 0xFFFFFF);
        } catch (Exception error) {
            statusBarColor = defaultBackgroundColor;
            toolbarColor = defaultColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(error);
        }
        shareData.prepare();
        String fallbackName = shareData.getSharedPath();
        ArrayList<Uri> uris = shareData.getUris();
        ArrayList<String> paths = new ArrayList<>();

        for (Uri uri : uris) {
            String resolved = SplashScreen.getFileName(context, uri);
            // With no display name, the last segment of the shared path is used. For
            // /a/b/photo.jpg, lastIndexOf gives 4, so substring(5) is photo.jpg. A path with no
            // slash gives -1 + 1 = 0, keeping the whole string. fallbackName is the same for every
            // Uri in the loop, so each unnamed Uri gets the same name.
            if (TextUtils.isEmpty(resolved)) {
                resolved = fallbackName.substring(fallbackName.lastIndexOf("/") + 1);
            }
            String file = UriFileResolver.getFilePath(context, uri, resolved);
            // Uris that do not resolve are skipped, so paths can be shorter than uris.
            if (file != null) paths.add(file);
        }

        // With nothing resolved, no task starts and cb is not called.
        if (!paths.isEmpty()) {
            ShareTaskParams params = new ShareTaskParams(null);
            new ShareCopyTask(params, new ShareCopyTask.Callback() {
                @Override
                public void onFilesReady(ArrayList<AlbumFile> result) {
                    // preselectedFiles ends up referring to result itself, and every item is
                    // marked checked before the album opens on it.
                    AlbumActivity.preselectedFiles = new ArrayList<>();
                    AlbumActivity.preselectedFiles = result;
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setChecked(true);
                    }
                    // Shared content always opens with message id 0, no compression and no group
                    // details.
                    openAlbumWithSelection(context, 0, false, null, result, new PickCallback() {
                        @Override
                        public void onError(String error) {
                            clearPreviewList();
                        }
                        @Override
                        public void onResult(MediaType type, ArrayList items) {
                            if (cb != null) {
                                // preselectedFiles is pointed at items just before
                                // clearPreviewList. Once cb returns, items itself is emptied, so
                                // cb is given a copy of it.
                                AlbumActivity.preselectedFiles = items;
                                cb.onResult(MediaType.IMAGE_VIDEO, new ArrayList<>(items));
                            }
                            clearPreviewList();
                        }
                    });
                }
                @Override
                public void onFailed() {}
            }).execute(paths.toArray(new String[0]));
        }
    }

    /**
     * Runs the same flow as handleMultipleShared for the first Uri only. getUris must hold at
     * least one entry, or get(0) throws IndexOutOfBoundsException. Here the flow stops when the
     * resolved path is null or empty.
     */
    public static void handleSingleShared(Context context, ShareIntentData shareData, PickCallback cb) {
        try {
            statusBarColor = String.format("#%06X", ThemeHelper.getToolbarBackgroundColor(context) & 0xFFFFFF);
            toolbarColor = String.format("#%06X", ThemeHelper.getToolbarBackgroundColor(context) & 0xFFFFFF);
            toolbarTextColor = String.format("#%06X", ThemeHelper.getToolbarForegroundColor(context) & 0xFFFFFF);
        } catch (Exception error) {
            statusBarColor = defaultBackgroundColor;
            toolbarColor = defaultColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(error);
        }
        shareData.prepare();
        String fallbackName = shareData.getSharedPath();
        Uri sharedUri = shareData.getUris().get(0);
        String resolved = SplashScreen.getFileName(context, sharedUri);
        if (TextUtils.isEmpty(resolved)) {
            resolved = fallbackName.substring(fallbackName.lastIndexOf("/") + 1);
        }
        String path = UriFileResolver.getFilePath(context, sharedUri, resolved);

        if (!TextUtils.isEmpty(path)) {
            ShareTaskParams params = new ShareTaskParams(null);
            new ShareCopyTask(params, new ShareCopyTask.Callback() {
                @Override
                public void onFilesReady(ArrayList<AlbumFile> result) {
                    AlbumActivity.preselectedFiles = new ArrayList<>();
                    AlbumActivity.preselectedFiles = result;
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setChecked(true);
                    }
                    openAlbumWithSelection(context, 0, false, null, result, new PickCallback() {
                        @Override
                        public void onError(String error) {
                            clearPreviewList();
                        }
                        @Override
                        public void onResult(MediaType type, ArrayList items) {
                            if (cb != null) {
                                AlbumActivity.preselectedFiles = items;
                                // Tagged IMAGE_VIDEO regardless of the type the album reported.
                                cb.onResult(MediaType.IMAGE_VIDEO, new ArrayList<>(items));
                            }
                            clearPreviewList();
                        }
                    });
                }
                @Override
                public void onFailed() {}
            }).execute(path);
        }
    }

    /**
     * Single-Uri variant in which the caller supplies the display name. It has no theme lookup, so
     * the color fields are used as they currently stand. compress and details reach the album, and
     * the result is tagged IMAGE rather than IMAGE_VIDEO.
     */
    public static void handleSharedUri(Context context, Uri uri, String displayName, GroupDetails details,
                                       boolean compress, PickCallback cb) {
        String path = UriFileResolver.getFilePath(context, uri, displayName);

        if (!TextUtils.isEmpty(path)) {
            ShareTaskParams params = new ShareTaskParams(null);
            new ShareCopyTask(params, new ShareCopyTask.Callback() {
                @Override
                public void onFilesReady(ArrayList<AlbumFile> result) {
                    AlbumActivity.preselectedFiles = new ArrayList<>();
                    AlbumActivity.preselectedFiles = result;
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setChecked(true);
                    }
                    openAlbumWithSelection(context, 0, compress, details, result, new PickCallback() {
                        @Override
                        public void onError(String error) {
                            clearPreviewList();
                        }
                        @Override
                        public void onResult(MediaType type, ArrayList items) {
                            if (cb != null) {
                                AlbumActivity.preselectedFiles = items;
                                cb.onResult(MediaType.IMAGE, new ArrayList<>(items));
                            }
                            clearPreviewList();
                        }
                    });
                }
                @Override
                public void onFailed() {}
            }).execute(path);
        }
    }

    /**
     * Always uses the new image-and-video builder, whatever useNewUi holds. The caller's list
     * becomes selectedImages, so the builder's checked list is that same object.
     */
    public static void pickEditedImages(Activity context, boolean showCameraFlag, boolean compress, boolean showPreview,
                                        ArrayList<AlbumFile> preselected, HashMap<String, String> prefs, PickCallback cb) {
        resetDefaults();
        showCamera = showCameraFlag;
        compressImages = compress;
        selectedImages = preselected;
        applyColorConfig(prefs);
        allowPreview = showPreview;
        pickImageVideoFiles(context, cb);
    }

    /**
     * After the reset, camera, compression, colors, UI choice and preview come from the arguments;
     * pickImages then routes by the freshly assigned useNewUi.
     */
    public static void pickImagesWithConfig(Activity context, boolean visibility_only, boolean showCameraFlag,
                                            boolean compress, boolean showPreview, HashMap<String, String> prefs,
                                            PickCallback cb) {
        resetDefaults();
        showCamera = showCameraFlag;
        compressImages = compress;
        applyColorConfig(prefs);
        useNewUi = visibility_only;
        allowPreview = showPreview;
        pickImages(context, cb);
    }

    /**
     * allowPreview is not assigned here, and neither video launcher passes it to its builder.
     */
    public static void pickVideoWithConfig(Activity context, boolean visibility_only, boolean showCameraFlag,
                                             boolean compress, HashMap<String, String> prefs, PickCallback cb) {
        resetDefaults();
        showCamera = showCameraFlag;
        compressImages = compress;
        applyColorConfig(prefs);
        useNewUi = visibility_only;
        pickVideo(context, cb);
    }

    /**
     * The only setter of maxFileSizeMb. Because resetDefaults does not restore it, document picks
     * started later through launchPicker keep this limit. selectedDocs points at the caller's list
     * object, not a copy.
     */
    public static void pickDocumentsWithConfig(Activity context, boolean visibility_only, boolean showPreview,
                                               boolean enableCrop, ArrayList<DocFile> preselected, double fileLimit,
                                               HashMap<String, String> prefs, PickCallback cb) {
        resetDefaults();
        selectedDocs = preselected;
        applyColorConfig(prefs);
        useNewUi = visibility_only;
        maxFileSizeMb = fileLimit;
        allowPreview = showPreview;
        cropImages = enableCrop;
        pickDocument(context, cb);
    }

    /**
     * Used by the chooser dialog. It does no reset, so the pick runs with whatever configuration
     * is stored when the user chooses.
     */
    public static void pickType(Context context, MediaType type, PickCallback cb) {
        dispatchPick(context, type, cb);
    }

    /**
     * A single type dispatches directly, and types[0] requires at least one element. More types
     * show a chooser whose selection calls pickType with the same cb.
     */
    public static void pickFromTypes(Activity context, MediaType[] types, PickCallback cb) {
        WeakReference<Activity> safeContext = new WeakReference<>(context);
        // When the Activity is gone or finishing, the call returns without opening anything or
        // calling cb.
        if (safeContext.get() == null || safeContext.get().isFinishing()) return;

        if (types.length <= 1) {
            dispatchPick(context, types[0], cb);
        } else {
            chooserDialog = new TypeChooserDialog(context, types, new TypeChooserDialog.TypeChooserListener() {
                @Override
                public void onTypeSelected(MediaType type) {
                    pickType(context, type, cb);
                }
            });
            if (!chooserDialog.isShowing()) chooserDialog.show();
        }
    }

    /**
     * New video picker: unlike the legacy one it receives groupDetails, maxPreviewCount and
     * selectedImages as its checked list. allowPreview is not passed.
     */
    public static void pickVideoFiles(Context context, PickCallback cb) {
        VideoPickerBuilder builder = PickerFactory.video(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder.maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .groupDetails(groupDetails)
                .camera(showCamera)
                .allowEdit(allowEdit)
                .maxPreviewCount(maxPreviewCount)
                .checkedList(selectedImages)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> data) {
                        if (cb != null) cb.onResult(MediaType.VIDEO, data);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Only the preview count, checked list and Widget apply; the selection limit, camera,
     * compression and group details do not.
     */
    public static void pickGifFiles(Context context, PickCallback cb) {
        GifPickerBuilder builder = PickerFactory.gif(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .maxPreviewCount(maxPreviewCount)
                .checkedList(selectedImages)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.GIF, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * The fullest album configuration: every image-related field, including groupDetails and
     * allowPreview, plus selectedImages as the checked list.
     */
    public static void pickImageFiles(Context context, PickCallback cb) {
        ImagePickerBuilder builder = PickerFactory.image(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .groupDetails(groupDetails)
                .camera(showCamera)
                .allowPreview(allowPreview)
                .allowEdit(allowEdit)
                .maxPreviewCount(maxPreviewCount)
                .checkedList(selectedImages)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.IMAGE, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Unlike the image and video builders, this one is not given groupDetails. pickEditedImages
     * calls it directly, bypassing useNewUi.
     */
    public static void pickImageVideoFiles(Context context, PickCallback cb) {
        ImageVideoPickerBuilder builder = PickerFactory.imageAndVideo(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .camera(showCamera)
                .allowPreview(allowPreview)
                .allowEdit(allowEdit)
                .maxPreviewCount(maxPreviewCount)
                .checkedList(selectedImages)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.IMAGE_VIDEO, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }

    /**
     * Document results are not followed by clearPreviewList, so this flow leaves
     * AlbumActivity.preselectedFiles untouched. selectedDocs becomes the checked list, and
     * maxFileSizeMb is the size limit.
     */
    public static void pickDocumentFiles(Context context, PickCallback cb) {
        DocumentPickerBuilder builder = PickerFactory.document(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .compress(compressImages)
                .groupDetails(groupDetails)
                .maxPreviewCount(maxPreviewCount)
                .allowPreview(allowPreview)
                .crop(cropImages)
                .checkedList(selectedDocs)
                .maxFileSize(maxFileSizeMb)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<DocFile>>() {
                    @Override
                    public void onResult(ArrayList<DocFile> result) {
                        if (cb != null) cb.onResult(MediaType.DOCUMENTS, result);
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                    }
                })
                .start();
    }

    /**
     * withRecorder comes from pickAudioWithRecorder, which dispatchPick may have set just before.
     * Results are tagged PICK_AUDIO either way.
     */
    public static void pickAudioFiles(Context context, PickCallback cb) {
        AudioPickerBuilder builder = PickerFactory.audio(context).newPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .withRecorder(pickAudioWithRecorder)
                .maxPreviewCount(maxPreviewCount)
                .checkedList(selectedAudios)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AudioFile>>() {
                    @Override
                    public void onResult(ArrayList<AudioFile> result) {
                        if (cb != null) cb.onResult(MediaType.PICK_AUDIO, result);
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                    }
                })
                .start();
    }

    /**
     * The launcher it picks reads pickAudioWithRecorder, so that flag must be set before this
     * call.
     */
    public static void pickAudio(Context context, PickCallback cb) {
        if (useNewUi)
            pickAudioFiles(context, cb);
        else
            pickAudioLegacy(context, cb);
    }

    /**
     * Legacy single audio picker: only the recorder flag and the Widget apply.
     */
    public static void pickAudioLegacy(Context context, PickCallback cb) {
        AudioSinglePickerBuilder builder = PickerFactory.audio(context).legacyPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .withRecorder(pickAudioWithRecorder)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AudioFile>>() {
                    @Override
                    public void onResult(ArrayList<AudioFile> result) {
                        if (cb != null) cb.onResult(MediaType.PICK_AUDIO, result);
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                    }
                })
                .start();
    }

    /**
     * Only the size limit and the Widget are passed; selectedDocs, group details, preview and crop
     * settings are not.
     */
    public static void pickDocumentsLegacy(Context context, PickCallback cb) {
        DocumentLegacyBuilder builder = PickerFactory.document(context).legacyPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder.maxFileSize(maxFileSizeMb)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<DocFile>>() {
                    @Override
                    public void onResult(ArrayList<DocFile> result) {
                        if (cb != null) cb.onResult(MediaType.DOCUMENTS, result);
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                    }
                })
                .start();
    }

    /**
     * Receives neither groupDetails nor a checked list. Results are tagged IMAGE_VIDEO, and
     * clearPreviewList follows both outcomes.
     */
    public static void pickImageVideoLegacy(Context context, PickCallback cb) {
        ImageVideoLegacyBuilder builder = PickerFactory.imageAndVideo(context).legacyPicker();
        Widget widget = Widget.newBuilder(context)
                .title(widgetTitle)
                .statusBarColor(Color.parseColor(statusBarColor))
                .toolBarColor(Color.parseColor(toolbarColor))
                .toolbarTextColor(Color.parseColor(toolbarTextColor))
                .build();
        builder
                .maxSelectCount(maxSelectCount)
                .compress(compressImages)
                .camera(showCamera)
                .allowPreview(allowPreview)
                .allowEdit(allowEdit)
                .widget(widget)
                .onResult(new ResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(ArrayList<AlbumFile> result) {
                        if (cb != null) cb.onResult(MediaType.IMAGE_VIDEO, result);
                        clearPreviewList();
                    }
                })
                .onCancel(new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (cb != null) cb.onError(result);
                        clearPreviewList();
                    }
                })
                .start();
    }
}
