package sharetask;

import com.cybenex.hemediapicker.album.AlbumFile;

/**
 * Input of the media tasks: the album file being reworked (a cropped or trimmed item), or null
 * when new files are built from shared paths.
 */
public class ShareTaskParams {

    /**
     * This is null for files built from shared paths, so check it before use.
     */
    public final AlbumFile albumFile;

    public ShareTaskParams(AlbumFile albumFile) {
        this.albumFile = albumFile;
    }
}
