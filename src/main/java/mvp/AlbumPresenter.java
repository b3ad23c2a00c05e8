package mvp;

import com.cybenex.content.new_models.MentionedUser;

import java.util.List;

/**
 * Presenter behind the gallery edit view (album/gallery/AlbumEditView): page changes, captions
 * and the crop/delete/done menu.
 */
public interface AlbumPresenter {

    /**
     * position is the page index in the pager.
     */
    void onPageSelected(int position);

    /** The pager settled on a page after a fling. */
    void onPageSettled(int position);

    /** The user started dragging away from the page, or typed on it. */
    void onPageDragging(int position);

    /** A thumbnail in the strip was tapped. */
    void onItemSelected(int position);

    void setCaptionText(int position, String caption);

    void setRawCaption(int position, String rawCaption);

    /**
     * users are the people mentioned in the caption of the page at position.
     */
    void setMentionedPeople(int position, List<MentionedUser> users);

    void onSelectChanged();

    void onDone();

    void delete();

    void onCrop();

    void onCropVideo();
}
