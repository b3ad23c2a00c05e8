/*
 * Adds the options shared by the album, image, video and GIF builders: two counts held in fields,
 * and flags written straight into the extras bundle. A subclass's start calls launchAlbum, or
 * GifPickerBuilder.startGif for GIFs; either one turns the counts into one limit, installs the
 * callbacks and launches. Every setter returns self(), so calls chain on the concrete builder
 * type.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;

import java.util.ArrayList;

/**
 * Options of the image/video album pickers. The limit is maxSelectCount when set, otherwise
 * maxPreviewCount. The picked files come back through AlbumActivity's static callbacks.
 */
public abstract class MediaPickerBuilder<B extends MediaPickerBuilder<B>> extends PickerBuilder<B, ArrayList<AlbumFile>> {

    /**
     * Read only at launch; a value of 0 or below counts as unset.
     */
    protected int maxSelectCount;
    protected int maxPreviewCount;

    protected MediaPickerBuilder(Context context) {
        super(context);
    }

    public B maxSelectCount(int count) {
        maxSelectCount = count;
        return self();
    }

    public B maxPreviewCount(int count) {
        maxPreviewCount = count;
        return self();
    }

    public B compress(boolean compress) {
        extras.putBoolean("KEY_INPUT_ALLOW_COMPRESSION", compress);
        return self();
    }

    public B groupDetails(GroupDetails groupDetails) {
        extras.putParcelable("extra_group_info", groupDetails);
        return self();
    }

    public B camera(boolean camera) {
        extras.putBoolean("KEY_INPUT_ALLOW_CAMERA", camera);
        return self();
    }

    /** Opens the caption/preview list before returning the picks. */
    public B allowPreview(boolean allowPreview) {
        extras.putBoolean("KEY_INPUT_ALLOW_CAPTION", allowPreview);
        return self();
    }

    public B allowEdit(boolean allowEdit) {
        extras.putBoolean("KEY_INPUT_ALLOW_EDIT", allowEdit);
        return self();
    }

    public B checkedList(ArrayList<AlbumFile> checked) {
        extras.putParcelableArrayList("KEY_INPUT_CHECKED_LIST", checked);
        return self();
    }

    /** Opens straight on the preview of checkedList (media shared into the app). */
    public B sharedMode(boolean sharedMode) {
        extras.putBoolean("KEY_INPUT_SHARED_MODE", sharedMode);
        return self();
    }

    public B messageId(int messageId) {
        extras.putInt("KEY_INPUT_MESSAGE_ID", messageId);
        return self();
    }

    protected void launchAlbum(int function, int choiceMode) {
        // For example, maxSelectCount 0 and maxPreviewCount 0 give 1; 0 and 6 give 6; 3 and 6 give
        // 3.
        extras.putInt("KEY_INPUT_LIMIT_COUNT", maxSelectCount > 0 ? maxSelectCount : Math.max(maxPreviewCount, 1));
        // The album screen reads its callbacks from these static fields, so they are copied at
        // launch. Callbacks set on the builder afterwards are not seen, and a later launch of any
        // album builder overwrites them.
        AlbumActivity.albumResultCallback = resultCallback;
        AlbumActivity.cancelCallback = cancelCallback;
        launch(AlbumActivity.class, function, choiceMode);
    }
}
