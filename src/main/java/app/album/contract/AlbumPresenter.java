package app.album.contract;

import android.view.View;

/** Presenter behind the album grid (app/album/ui/AlbumView). */
public interface AlbumPresenter {

    /**
     * The tapped view is passed in.
     */
    void clickCamera(View view);

    void clickFolderSwitch();

    void clickPreview();

    /** A media cell was tapped: its adapter position and the index of its file in the shown folder. */
    void onSelectItem(int selected, int position);

    void complete();
}
