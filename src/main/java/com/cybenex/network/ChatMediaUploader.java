/*
 * Sends every file of a chat message as one multipart request, instead of the parent's signed-URL
 * steps. upload moves send onto an io thread. send sums the file sizes first so that each
 * CountingFileBody chunk can update a shared running total, and progress is posted to the main
 * thread only when the whole percentage changes.
 */
package com.cybenex.network;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import enums.UploadOwnerType;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import retrofit2.Response;

/**
 * Uploads chat images to the chat server's rooms/image endpoint in one multipart request, each
 * file a part under the given field name. onProgress gets the percentage of bytes sent so far,
 * onSuccess the server's reply (a ChatMediaResult as JSON); listener calls run on the main thread.
 */
public class ChatMediaUploader extends FileMediaUploader {

    public Disposable upload(UploadOwnerType ownerType, String ownerValue, String targetValue, String fieldName,
                             List<String> filePaths, final ProgressListener listener) {
        final List<String> paths = filePaths != null ? filePaths : new ArrayList<String>();
        // An empty or null field name falls back to "image".
        final String field = TextUtils.isEmpty(fieldName) ? "image" : fieldName;
        return Single.fromCallable(() -> send(field, paths, listener))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, listener::onError);
    }

    private String send(String field, List<String> paths, ProgressListener listener) throws IOException {
        long bytes = 0;
        for (String path : paths) {
            bytes += new File(path).length();
        }
        // The total is taken before sending, so percentages are relative to all files together:
        // with two 100,000-byte files, the first 8,192 bytes give 4 percent.
        final long total = bytes;
        // One-element arrays let the per-chunk lambdas update shared counters, which plain local
        // variables captured by a lambda cannot be.
        long[] sent = {0};
        int[] lastPercent = {-1};
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            RequestBody body = new CountingFileBody(file, MediaType.parse(mimeTypeOf(file.getName())), count -> {
                sent[0] += count;
                // Integer division truncates toward 0; if all files are empty the total is 0, and
                // progress jumps to 100 rather than dividing by zero.
                int percent = total > 0 ? (int) (sent[0] * 100 / total) : 100;
                if (percent != lastPercent[0]) {
                    lastPercent[0] = percent;
                    postProgress(listener, percent);
                }
            });
            parts.add(MultipartBody.Part.createFormData(field, file.getName(), body));
        }
        Response<ResponseBody> response = ApiClient.getInstance().sendBatch(parts).execute();
        // The error body is read when the call fails, so a server message still reaches the
        // listener; only a failed call with no text at all becomes an IOException, so onSuccess
        // may receive an error reply's text.
        String reply = response.body() != null ? response.body().string()
                : response.errorBody() != null ? response.errorBody().string() : "";
        if (!response.isSuccessful() && TextUtils.isEmpty(reply)) {
            throw new IOException("Chat upload failed: HTTP " + response.code());
        }
        return reply;
    }

    interface ByteCounter {
        void onBytes(long count);
    }

    /** A file body that reports each chunk it writes. */
    static class CountingFileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final ByteCounter counter;

        CountingFileBody(File file, MediaType type, ByteCounter counter) {
            this.file = file;
            this.type = type;
            this.counter = counter;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (Source source = Okio.source(file)) {
                long read;
                // Reads at most 8,192 bytes into the sink's buffer and flushes before counting, so
                // each report follows bytes already handed on to the network.
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    counter.onBytes(read);
                }
            }
        }
    }
}
