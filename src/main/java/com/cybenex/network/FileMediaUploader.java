package com.cybenex.network;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cybenex.base.BaseModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import enums.UploadOwnerType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import upload.UploadMediaRequest;
import upload.UploadedMediaResult2;

/**
 * Uploads local files in two steps: it asks media/signed-url for one upload URL per file (the
 * owner and target values say where the files belong), then sends each file's bytes to its URL.
 * The listener is called on the main thread: onProgress with the number of files sent so far,
 * onSuccess with the reply of the last file's upload, onError on the first failure.
 */
public class FileMediaUploader {

    /** Identifies the upload job this uploader works for (the row's upload id). */
    public String uploadId;

    public interface ProgressListener {
        void onProgress(int progress);

        void onSuccess(String responseText);

        void onError(Throwable reason);
    }

    /**
     * @param fieldName the form field the files are sent under ("files", "file", "image"); the
     *                  signed-URL step sends raw bytes, so only multipart uploads use it
     * @param fileNames names to register the files under; an empty or missing entry falls back to
     *                  the path's last segment
     * @param fileSizes sizes of the files, not needed for the request itself
     */
    public Disposable upload(UploadOwnerType ownerType, String ownerValue, String targetValue, String fieldName,
                             List<String> filePaths, List<String> fileNames, List<Integer> fileSizes,
                             final ProgressListener listener) {
        // Null paths act as no files. The URL request is still made, and on success the listener
        // gets "".
        final List<String> paths = filePaths != null ? filePaths : new ArrayList<String>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Names pair with paths by index; extra names are ignored.
            String name = fileNames != null && i < fileNames.size() ? fileNames.get(i) : null;
            names.add(TextUtils.isEmpty(name) ? new File(paths.get(i)).getName() : name);
        }
        UploadMediaRequest request = new UploadMediaRequest();
        // The module is ownerValue, or the owner type's value when ownerValue is empty and a type
        // is given.
        request.setModule(TextUtils.isEmpty(ownerValue) && ownerType != null ? ownerType.getValue() : ownerValue);
        request.setSource(targetValue);
        request.setFileNames(names);
        // Both the URL request and sendFiles run on the io thread; only the listener calls move to
        // the main thread. Disposing the result stops the chain.
        return ApiClient.getInstance().getSignedMediaUrls(request)
                .subscribeOn(Schedulers.io())
                .map(model -> sendFiles(model, paths, listener))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, listener::onError);
    }

    /** Runs on the io thread: sends file i to signed URL i and returns the last reply's text. */
    private String sendFiles(BaseModel<List<UploadedMediaResult2>> model, List<String> paths,
                             ProgressListener listener) throws IOException {
        // Fewer URLs than files fails before any bytes are sent; extra URLs go unused.
        if (model == null || !model.isSuccess() || model.getData() == null || model.getData().size() < paths.size()) {
            throw new IOException(model != null && !TextUtils.isEmpty(model.getMessage())
                    ? model.getMessage() : "No upload URL for every file");
        }
        String reply = "";
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            RequestBody body = RequestBody.create(MediaType.parse(mimeTypeOf(file.getName())), file);
            Response<ResponseBody> response = ApiClient.getInstance()
                    .getStream(model.getData().get(i).getUrl(), body, new HashMap<String, String>()).execute();
            if (!response.isSuccessful()) {
                // The first failing file stops the rest, and files already sent stay sent.
                throw new IOException("Upload of " + file.getName() + " failed: HTTP " + response.code());
            }
            // Only the last file's reply is kept.
            reply = response.body() != null ? response.body().string() : "";
            final int sent = i + 1;
            // Progress counts files sent, so three files give 1, 2, 3.
            postProgress(listener, sent);
        }
        return reply;
    }

    protected static void postProgress(final ProgressListener listener, final int progress) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> listener.onProgress(progress));
    }

    protected static String mimeTypeOf(String fileName) {
        // Spaces become underscores because getFileExtensionFromUrl finds no extension in a name
        // with spaces. This way "my file.pdf" gives "pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName.replace(" ", "_"));
        String mime = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        // An unknown extension is sent as generic bytes.
        return mime != null ? mime : "application/octet-stream";
    }
}
