/*
 * Works in two directions. The SelectedView methods the presenter calls are mapped onto
 * AlbumEditView's own setters. The edit view's AlbumPresenter callbacks pass through the nested
 * Bridge to the SelectedListPresenter given to the constructor. Three fields keep the last remote,
 * trim and media-type values the presenter set. updateCrop recomputes the crop button from all
 * three whenever any of them changes, so those setters can be called in any order.
 */
package preview;

import android.app.Activity;
import android.view.View;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import album.gallery.AlbumEditView;
import album.gallery.GalleryPagerAdapter;
import app.res.ViewIds;
import app.util.WindowUtils;
import contract.SelectedListPresenter;
import contract.SelectedView;
import mvp.AlbumPresenter;

/**
 * The preview/caption screen of picked items, drawn by the gallery edit view (AlbumEditView).
 * Page, caption and menu events of the edit view are passed on to the screen's
 * SelectedListPresenter. Crop is offered for local images and trim for local videos with a
 * length; both only when editing is allowed.
 */
public class SelectedPreviewView<Data> extends AlbumEditView<Data> implements SelectedView {

    /**
     * Looked up once by id in the activity's layout; findViewById gives null if the layout has no
     * view with that id.
     */
    public final View captionDivider;
    public boolean edited;
    /**
     * Last value from setRemoteFile; any remote item disables crop.
     */
    public boolean remoteFile;
    /**
     * Last value from setTrimVisible; a video shown while this is false gets no crop or trim
     * action.
     */
    public boolean trimVisible;
    /**
     * Media type of the shown page as passed to setMediaType; updateCrop compares it with
     * AlbumFile.TYPE_VIDEO.
     */
    public int shownMediaType;

    public SelectedPreviewView(Activity activity, Widget widget, SelectedListPresenter listener) {
        // The edit view expects an AlbumPresenter, so it gets a Bridge that renames each of its
        // callbacks to the matching SelectedListPresenter method.
        super(activity, widget, new Bridge(listener));
        captionDivider = activity.findViewById(ViewIds.captionDivider);
    }

    @Override
    public void setEditOptions(boolean allowCaption, boolean allowEdit) {
        applyLayout(allowCaption, allowEdit);
    }

    @Override
    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void setStatusBarColor(int color) {
        WindowUtils.setStatusBarColor(activity, color);
    }

    @Override
    public void setLoading(boolean loading) {
        setLoadingVisible(loading);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setCurrentItem(int position) {
        selectPage(position);
    }

    /** Whether the shown item was cropped or trimmed; showDuration already prefers its edited length. */
    @Override
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Override
    public void setMediaType(int mediaType) {
        shownMediaType = mediaType;
        // The duration label is shown for videos only and hidden for every other type.
        setDurationVisible(mediaType == AlbumFile.TYPE_VIDEO);
        super.setMediaType(mediaType);
        // Crop is recomputed after the type changes. With remoteFile and trimVisible both false,
        // moving from an image page to a video page turns crop from enabled to disabled.
        updateCrop();
    }

    @Override
    public void bindVideo(AlbumFile albumFile) {
        // Only the duration is filled in here; showDuration picks which length is shown.
        showDuration(albumFile);
    }

    @Override
    public void setTrimVisible(boolean visible) {
        trimVisible = visible;
        updateCrop();
    }

    @Override
    public void setRemoteFile(boolean remote) {
        remoteFile = remote;
        updateCrop();
    }

    private void updateCrop() {
        // Examples: a remote item of any type is disabled; a local image is enabled; a local video
        // with trimVisible true is enabled, and that action is trim; a local video with
        // trimVisible false is disabled.
        setCropDisabled(remoteFile || (shownMediaType == AlbumFile.TYPE_VIDEO && !trimVisible));
    }

    @Override
    public void bindCaption(AlbumFile albumFile) {
        setCaptionFromFile(albumFile);
    }

    @Override
    public void saveDocCaption(int position, DocFile docFile) {
        saveCaptionFor(position, docFile);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setupPager(int choiceMode, GalleryPagerAdapter<?> adapter, ArrayList<AlbumFile> albumFiles) {
        // The wildcard adapter is cast to the raw type so it can be handed to showMediaPages; the
        // type of its items is not checked here.
        showMediaPages(choiceMode, (GalleryPagerAdapter) adapter, albumFiles);
    }

    /** Turns the edit view's presenter calls into the preview screen's actions. */
    static final class Bridge implements AlbumPresenter {
        private final SelectedListPresenter listener;

        Bridge(SelectedListPresenter listener) {
            this.listener = listener;
        }

        @Override
        public void onPageSelected(int position) {
            listener.onItemSelected(position);
        }

        @Override
        public void onPageSettled(int position) {
            // A settled page only refreshes the title; the selection itself was already reported
            // by onPageSelected.
            listener.onTitleUpdate();
        }

        @Override
        public void onPageDragging(int position) {
            // A drag start is reported as onCaptionUpdated for the position the edit view passes,
            // not as a page change.
            listener.onCaptionUpdated(position);
        }

        @Override
        public void onItemSelected(int position) {
            // A tap on an item is reported as a preview click; page selection goes through
            // onPageSelected instead.
            listener.onPreviewItemClick(position);
        }

        @Override
        public void setCaptionText(int position, String caption) {
            listener.onCaptionChanged(position, caption);
        }

        @Override
        public void setRawCaption(int position, String rawCaption) {
            listener.onRawCaptionChanged(position, rawCaption);
        }

        @Override
        public void setMentionedPeople(int position, List<MentionedUser> users) {
            // The mentions are copied into a new ArrayList, so the listener gets a list of its own
            // that later changes to the passed list do not reach.
            listener.onMentionsChanged(position, new ArrayList<>(users));
        }

        @Override
        public void onSelectChanged() {
            // The preview screens show no select box: every item on them is picked.
        }

        @Override
        public void onDone() {
            listener.onComplete();
        }

        @Override
        public void delete() {
            listener.delete();
        }

        @Override
        public void onCrop() {
            // Crop and video crop become crop and trim; which of them is enabled follows
            // updateCrop.
            listener.onCropClick();
        }

        @Override
        public void onCropVideo() {
            listener.onTrimClick();
        }
    }
}
