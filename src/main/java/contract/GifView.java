package contract;

import com.cybenex.hemediapicker.album.AlbumFile;

/** The gif picker screen's view. */
public interface GifView extends ListPickerView<AlbumFile> {
}
