/*
 * Callbacks from the preview screen to its presenter. Most take the position of the page they
 * concern; onRawCaptionChanged and onCaptionChanged also carry the caption text for that position.
 */
package contract;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/** Actions of the picked-items preview screens (media and documents). */
public interface SelectedListPresenter {
    void showCaption(int currentPosition);

    void onMentionsChanged(int currentPosition, ArrayList<MentionedUser> users);

    void onItemSelected(int currentPosition);

    void onCaptionUpdated(int currentPosition);

    void onTitleUpdate();

    void onCropClick();

    void onRawCaptionChanged(int position, String caption);

    void onCaptionChanged(int position, String caption);

    void onTrimClick();

    void onComplete();

    void onPreviewItemClick(int currentPosition);

    void delete();
}
