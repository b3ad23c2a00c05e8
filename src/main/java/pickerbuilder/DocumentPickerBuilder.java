/*
 * Collects document-picker options in the extras bundle and opens the document screen. startDocs
 * is the shared launch path, also used by the single-choice document builder. maxPreviewCount is
 * held in a field and becomes the limit only when start runs.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.app.album.DocActivity;

import java.util.ArrayList;

import loader.AlbumLoadTask;

/**
 * New document picker: several documents up to maxPreviewCount, each within maxFileSize MB; with
 * allowPreview the caption list opens before the result.
 */
public class DocumentPickerBuilder extends PickerBuilder<DocumentPickerBuilder, ArrayList<DocFile>> {

    /**
     * Not written to extras; start reads it.
     */
    protected int maxPreviewCount;

    public DocumentPickerBuilder(Context context) {
        super(context);
    }

    public DocumentPickerBuilder compress(boolean compress) {
        extras.putBoolean("KEY_INPUT_ALLOW_COMPRESSION", compress);
        return this;
    }

    public DocumentPickerBuilder groupDetails(GroupDetails groupDetails) {
        extras.putParcelable("extra_group_info", groupDetails);
        return this;
    }

    public DocumentPickerBuilder maxPreviewCount(int count) {
        maxPreviewCount = count;
        return this;
    }

    public DocumentPickerBuilder allowPreview(boolean allowPreview) {
        extras.putBoolean("KEY_INPUT_ALLOW_CAPTION", allowPreview);
        return this;
    }

    public DocumentPickerBuilder crop(boolean crop) {
        // Writes the edit key, the same one MediaPickerBuilder.allowEdit writes.
        extras.putBoolean("KEY_INPUT_ALLOW_EDIT", crop);
        return this;
    }

    public DocumentPickerBuilder checkedList(ArrayList<DocFile> checked) {
        extras.putParcelableArrayList("KEY_INPUT_CHECKED_LIST", checked);
        return this;
    }

    public DocumentPickerBuilder maxFileSize(double megabytes) {
        extras.putDouble("KEY_INPUT_FILE_SIZE", megabytes);
        return this;
    }

    @Override
    public void start() {
        // The limit is max(maxPreviewCount, 1): unset (0) or negative gives 1, and 5 gives 5.
        startDocs(this, Math.max(maxPreviewCount, 1), CHOICE_MULTIPLE);
    }

    static void startDocs(PickerBuilder<?, ArrayList<DocFile>> builder, int limit, int choiceMode) {
        builder.extras.putInt("KEY_INPUT_LIMIT_COUNT", limit);
        // The result and cancel callbacks are stored in static fields of the document screen, so
        // they must be set before start. Starting another document picker replaces them.
        DocActivity.docResultCallback = builder.resultCallback;
        DocActivity.docErrorCallback = builder.cancelCallback;
        builder.launch(DocActivity.class, AlbumLoadTask.FUNCTION_DOCUMENT, choiceMode);
    }
}
