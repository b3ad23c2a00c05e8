package contract;

import com.cybenex.hemediapicker.album.DocFile;

/** The doc picker screen's view. */
public interface DocView extends ListPickerView<DocFile> {
}
