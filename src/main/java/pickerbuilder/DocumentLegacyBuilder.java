/*
 * Opens the document screen through DocumentPickerBuilder.startDocs with limit 1 and single
 * choice. maxFileSize writes the same extra key as the multi-choice builder.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.hemediapicker.album.DocFile;

import java.util.ArrayList;

/** Legacy document picker: one document per pick, within maxFileSize MB. */
public class DocumentLegacyBuilder extends PickerBuilder<DocumentLegacyBuilder, ArrayList<DocFile>> {

    public DocumentLegacyBuilder(Context context) {
        super(context);
    }

    public DocumentLegacyBuilder maxFileSize(double megabytes) {
        extras.putDouble("KEY_INPUT_FILE_SIZE", megabytes);
        return this;
    }

    @Override
    public void start() {
        DocumentPickerBuilder.startDocs(this, 1, CHOICE_SINGLE);
    }
}
