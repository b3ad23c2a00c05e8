/*
 * Shows and drives the upload of one batch of files. bind takes an UploadMediaType, checks that
 * the hosting context implements UploadCallback and that there are file paths, sums the file sizes
 * and calls startUpload. startUpload picks an uploader and argument set by the owner type. Its
 * listener updates the progress bar and percentage text, then routes success to
 * handleUploadResponse and failure to showErrorState. handleUploadResponse turns every outcome
 * into an UploadedMediaResult and reports either onMediaUploaded or onUploadFailed. The retry
 * button restarts the same upload after resetting the progress UI.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybenex.chat.new_models.ChatMediaResult;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.new_models.UploadedMediaResult;
import com.cybenex.network.ChatMediaUploader;
import com.cybenex.network.FileMediaUploader;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.settings.models.ProfileImageMediaResult;
import com.cybenex.socialfeed.models.ErrorDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import enums.UploadOwnerType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.util.ClickListenerWrapper;

public class MediaUploadItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Copied from the bound UploadMediaType; paths, names and sizes are passed side by side to the
     * file uploader.
     */
    public ArrayList<String> filePaths;
    public ArrayList<String> fileNames;
    public ArrayList<Integer> fileSizes;
    /**
     * Sum in bytes from computeTotalSize, shown as KB or MB after a successful upload.
     */
    public long totalSize;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView percentageView;
    public TextView errorView;
    public ImageView retryButton;
    public UploadCallback callback;
    public String uploadId;
    public UploadMediaType mediaType;
    public Future uploadTask;


    public MediaUploadItemView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MediaUploadItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The two shorter constructors end here. An exception from initViews, such as a host that does
     * not implement UploadCallback, is only printed and leaves callback null, which bind then
     * rejects.
     */
    public MediaUploadItemView(Context context, AttributeSet attrs, int defStyle, int styleId) {
        super(context, attrs, defStyle, styleId);
        new MutableLiveData<>();
        new MutableLiveData<>();
        try {
            initViews(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static forwarders called by the anonymous progress listeners in startUpload, which pass
     * MediaUploadItemView.this.
     */
    public static void showError(MediaUploadItemView view) throws Exception {
        view.showErrorState();
    }

    public static void handleResponse(MediaUploadItemView view, String result) {
        view.handleUploadResponse(result);
    }

    public static ProgressBar getProgressBar(MediaUploadItemView view) {
        return view.progressBar;
    }

    public static TextView getPercentageView(MediaUploadItemView view) {
        return view.percentageView;
    }

    public static ArrayList getFileNames(MediaUploadItemView view) {
        return view.fileNames;
    }

    /**
     * When a task is stored it is cancelled with interruption allowed and the reference cleared,
     * so a second call does nothing; exceptions are only logged.
     */
    public void cancelUpload() {
        try {
            if (uploadTask != null) {
                Utilities.e("Cancelled", "Cancelled");

                Utilities.e("Cancelled status", uploadTask.cancel(true) + "");

                uploadTask=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.e("Exception While CAncel",e.getMessage());

        }
    }

    public final void initViews(Context context) throws Exception {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as root, so the child lookups search the progress layout now attached
        // to this view.
        View topView = inflater.inflate(LayoutIds.layout_progress, this);
        progressBar = topView.findViewById(ViewIds.progressbar);
        titleView = topView.findViewById(ViewIds.tvTitle);
        percentageView = topView.findViewById(ViewIds.tvPercentage);
        errorView = topView.findViewById(ViewIds.tvError);
        retryButton = topView.findViewById(ViewIds.ivRetry);

        retryButton.setOnClickListener(new ClickListenerWrapper(this));

        // The host context must implement UploadCallback; otherwise the cast throws
        // ClassCastException after the views above are already assigned.
        callback = (UploadCallback) context;
    }

    /**
     * Gives the same failure look as an unsuccessful response but without error text: the bar is
     * filled to 100 with the error drawable and the percentage is hidden before onUploadFailed.
     */
    public final void showErrorState() throws Exception {
        errorView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        percentageView.setVisibility(View.GONE);

        progressBar.setProgress(100);
        progressBar.setProgressDrawable(getContext().getDrawable(DrawableRes.background_error_media_progress_bar));
        callback.onUploadFailed();
    }

    public final void handleUploadResponse(String result) {
        try {
            UploadedMediaResult mediaResult;
            // A non-empty body is parsed only for chat and user-owned uploads; other owners build
            // the result from the UploadMediaType itself, as does an empty body, keyed on the
            // owner type.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

                // Chat and profile-image replies each have their own model. Either becomes a
                // one-item data list holding the returned URL, or a one-item error list holding
                // the server message.
                if (mediaType.getOwnerType() == UploadOwnerType.CHAT) {
                    ChatMediaResult tmpResult = gson.fromJson(result, ChatMediaResult.class);

                    mediaResult = new UploadedMediaResult();
                    if (tmpResult.isSuccess()) {
                        ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                        UploadedMedia uploadedMedia = new UploadedMedia();
                        uploadedMedia.setUrl(tmpResult.getData().getUrl());
                        mediaList.add(uploadedMedia);
                        mediaResult.setData(mediaList);
                    } else {
                        ArrayList<ErrorDataModel> error = new ArrayList<>();
                        ErrorDataModel errorDataModel = new ErrorDataModel();
                        errorDataModel.setMessage(tmpResult.getMessage());
                        error.add(errorDataModel);
                        mediaResult.setErrors(error);
                    }
                } else if (mediaType.getOwnerType() == UploadOwnerType.USER) {
                    ProfileImageMediaResult tmpResult = gson.fromJson(result, ProfileImageMediaResult.class);

                    mediaResult = new UploadedMediaResult();
                    if (tmpResult.isSuccess()) {
                        ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                        UploadedMedia uploadedMedia = new UploadedMedia();
                        uploadedMedia.setUrl(tmpResult.getData().getUrl());
                        mediaList.add(uploadedMedia);
                        mediaResult.setData(mediaList);
                    } else {
                        ArrayList<ErrorDataModel> error = new ArrayList<>();
                        ErrorDataModel errorDataModel = new ErrorDataModel();
                        errorDataModel.setMessage(tmpResult.getMessage());
                        error.add(errorDataModel);
                        mediaResult.setErrors(error);
                    }
                } else if (mediaType.getTargetType() == UploadOwnerType.USER) {
                    mediaResult = new UploadedMediaResult();
                    ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                    UploadedMedia uploadedMedia = new UploadedMedia();
                    uploadedMedia.setUrl(mediaType.getUrl());
                    mediaList.add(uploadedMedia);
                    mediaResult.setData(mediaList);
                } else {
                    // For all remaining owners the item carries the media id from mediaType and an
                    // empty URL.
                    mediaResult = new UploadedMediaResult();
                    ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                    UploadedMedia uploadedMedia = new UploadedMedia();
                    uploadedMedia.setUrl("");
                    uploadedMedia.setMediaId(mediaType.getMediaId());
                    mediaList.add(uploadedMedia);
                    mediaResult.setData(mediaList);
                    Log.e("Model Media ID", mediaType.getMediaId() + "");

                }
            } else if (mediaType.getOwnerType() == UploadOwnerType.USER) {
                mediaResult = new UploadedMediaResult();
                ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                UploadedMedia uploadedMedia = new UploadedMedia();
                uploadedMedia.setUrl(mediaType.getUrl());
                mediaList.add(uploadedMedia);
                mediaResult.setData(mediaList);
            } else {
                mediaResult = new UploadedMediaResult();
                ArrayList<UploadedMedia> mediaList = new ArrayList<>();
                UploadedMedia uploadedMedia = new UploadedMedia();
                uploadedMedia.setUrl("");
                uploadedMedia.setMediaId(mediaType.getMediaId());
                mediaList.add(uploadedMedia);
                mediaResult.setData(mediaList);
                Log.e("Model Media ID", mediaType.getMediaId() + "");

            }


            // Success is decided inside UploadedMediaResult; each branch sets the final UI and
            // ends with one callback to the host.
            if (mediaResult.isSuccess()) {
                // Integer division truncates: 500000 bytes gives 488 KB, and 1572864 bytes gives
                // 1536, which is not below 1024, so 1536 / 1024 = 1 MB is shown.
                long bytes = totalSize / 1024;
                if (bytes < 1024) {
                    this.percentageView.setText(getContext().getString(StringResourceIds.uloaded_file_size, bytes, "KB"));
                } else {
                    this.percentageView.setText(getContext().getString(StringResourceIds.uloaded_file_size, bytes / 1024, "MB"));
                }
                errorView.setVisibility(View.GONE);
                this.percentageView.setVisibility(View.VISIBLE);
                // Passes the target type, not the owner type, along with the uploaded items.
                callback.onMediaUploaded(mediaType.getTargetType(), mediaResult.getData());
            } else {
                errorView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                errorView.setText(mediaResult.getErrorMessage());
                this.percentageView.setVisibility(View.GONE);

                progressBar.setProgress(100);
                progressBar.setProgressDrawable(getContext().getDrawable(DrawableRes.background_error_media_progress_bar));
                callback.onUploadFailed();

            }


        } catch (Exception e) {
            // An exception anywhere above is only printed; if it happens before the final branch,
            // the host receives neither callback.
            e.printStackTrace();
        }
    }

    /**
     * Adds each path's size to totalSize as it stands and returns the sum, which bind assigns back
     * to the same field.
     */
    public final long computeTotalSize() throws Exception {
        for (String path : filePaths) {
            totalSize += ActionHelper.getFileSize(path);
        }
        return totalSize;
    }

    public final void startUpload() throws Exception {

        // Each owner type gets its own uploader and arguments. Chat sends only the paths as image.
        // User sends file with names and sizes. Social feed and every other owner send files under
        // the content owner type, and only the last branch passes the target type value.
        if (mediaType.getOwnerType() == UploadOwnerType.CHAT) {
            ChatMediaUploader mediaUploader = new ChatMediaUploader();
            mediaUploader.upload(
                    UploadOwnerType.CHAT,
                    "",
                    "",
                    "image",
                    filePaths, new ChatMediaUploader.ProgressListener() {
                        @Override
                        public void onProgress(int percentage) {
                            getProgressBar(MediaUploadItemView.this).setProgress(percentage);
                            // Progress above 99 is shown as 99%, so 100% never appears here; the
                            // text is replaced with the file size once the response succeeds.
                            if (percentage > 99)
                                getPercentageView(MediaUploadItemView.this).setText("99%");
                            else
                                getPercentageView(MediaUploadItemView.this).setText(percentage + "%");

                        }

                        @Override
                        public void onSuccess(String result) {
                            handleResponse(MediaUploadItemView.this, result);
                        }

                        // Transport errors go straight to the error state, which shows no message
                        // text; any exception from it is only printed.
                        @Override
                        public void onError(Throwable t) {
                            try {
                                showError(MediaUploadItemView.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if (mediaType.getOwnerType() == UploadOwnerType.USER) {

            FileMediaUploader mediaUploader = new FileMediaUploader();
            // The upload id from bind goes to every file uploader; the chat uploader does not
            // receive it.
            mediaUploader.uploadId = uploadId;
            mediaUploader.upload(
                    UploadOwnerType.USER,
                    "",
                    "",
                    "file",
                    filePaths, fileNames, fileSizes, new FileMediaUploader.ProgressListener() {
                        @Override
                        public void onProgress(int percentage) {
                            getProgressBar(MediaUploadItemView.this).setProgress(percentage);
                            if (percentage > 99)
                                getPercentageView(MediaUploadItemView.this).setText("99%");
                            else
                                getPercentageView(MediaUploadItemView.this).setText(percentage + "%");
                        }

                        @Override
                        public void onSuccess(String result) {
                            handleResponse(MediaUploadItemView.this, result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                showError(MediaUploadItemView.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if (mediaType.getOwnerType() == UploadOwnerType.SOCIALFEED) {
            FileMediaUploader mediaUploader = new FileMediaUploader();
            mediaUploader.uploadId = uploadId;
            mediaUploader.upload(
                    UploadOwnerType.CONTENT,
                    mediaType.getOwnerType().getValue(),
                    "",
                    "files",
                    filePaths, fileNames, fileSizes, new FileMediaUploader.ProgressListener() {
                        @Override
                        public void onProgress(int percentage) {

                            // progress arrives as a count of finished files
                            int total = getFileNames(MediaUploadItemView.this).size();
                            // Example: 2 of 4 files finished gives 2 / 4 * 100 = 50; all 4 gives
                            // 100, which the text below caps at 99%.
                            Double perc = (Double.parseDouble("" + percentage) / Double.parseDouble("" + total)) * 100;

                            getProgressBar(MediaUploadItemView.this).setProgress(perc.intValue());

                            Log.w("percentge vak", "Percent: " + perc + " Current :  " + percentage + "  Total : " + total);
                            getPercentageView(MediaUploadItemView.this).setText(perc.intValue() + " %");
                            if (perc > 99)
                                getPercentageView(MediaUploadItemView.this).setText("99%");
                            else
                                getPercentageView(MediaUploadItemView.this).setText(perc.intValue() + "%");

                        }

                        @Override
                        public void onSuccess(String result) {
                            handleResponse(MediaUploadItemView.this, result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                showError(MediaUploadItemView.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            FileMediaUploader mediaUploader = new FileMediaUploader();
            mediaUploader.uploadId = uploadId;
            mediaUploader.upload(
                    UploadOwnerType.CONTENT,
                    mediaType.getOwnerType().getValue(),
                    mediaType.getTargetType().getValue(),
                    "files",
                    filePaths, fileNames, fileSizes, new FileMediaUploader.ProgressListener() {
                        @Override
                        public void onProgress(int percentage) {

                            // Same file-count scaling as the social feed branch.
                            int total = getFileNames(MediaUploadItemView.this).size();
                            Double perc = (Double.parseDouble("" + percentage) / Double.parseDouble("" + total)) * 100;

                            getProgressBar(MediaUploadItemView.this).setProgress(perc.intValue());

                            Log.w("percentge vak", "Percent: " + perc + " Current :  " + percentage + "  Total : " + total);
                            getPercentageView(MediaUploadItemView.this).setText(perc.intValue() + " %");
                            if (perc > 99)
                                getPercentageView(MediaUploadItemView.this).setText("99%");
                            else
                                getPercentageView(MediaUploadItemView.this).setText(perc.intValue() + "%");


                        }

                        @Override
                        public void onSuccess(String result) {
                            handleResponse(MediaUploadItemView.this, result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                showError(MediaUploadItemView.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * uploadId is stored before the callback check and mediaType only after it, so a rejected bind
     * leaves mediaType as it was.
     */
    public void bind(UploadMediaType mediaType, ArrayList<UploadMediaType> list, AppCompatActivity activity) throws Exception {
        uploadId = mediaType.getUploadId();
        if (callback == null) {
            throw new Exception(
                    String.format("%1$s is not Implemented!", UploadCallback.class.getSimpleName()));
        }
        this.mediaType = mediaType;

        titleView.setText(this.mediaType.getTitle());

        // A null or empty path list is rejected before any size is computed or any upload is
        // started.
        if (this.mediaType.getFilePaths() == null || this.mediaType.getFilePaths().isEmpty()) {
            throw new Exception("List is Empty at %1$s");
        }


        filePaths = this.mediaType.getFilePaths();
        fileNames = this.mediaType.getFileNames();
        fileSizes = this.mediaType.getFileSizes();
        totalSize = computeTotalSize();

        startUpload();
    }

    @Override
    public void onClick(View view) {
        try {
            // Retry resets the bar to 0 with the normal drawable and clears the text, then
            // re-sends the same lists without recomputing totalSize.
            if (view == retryButton) {
                errorView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                percentageView.setText("");
                percentageView.setVisibility(View.VISIBLE);

                progressBar.setProgress(0);
                progressBar.setProgressDrawable(getContext().getDrawable(DrawableRes.background_media_progress_bar));
                startUpload();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Implemented by the hosting context, which initViews casts to this type.
     */
    public interface UploadCallback {
        void onMediaUploaded(UploadOwnerType type, List<UploadedMedia> mediaList);

        void onUploadFailed();

    }
}
