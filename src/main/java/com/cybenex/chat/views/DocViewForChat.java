/*
 * Shows a document attachment in a chat bubble, with a type icon and a file name, and handles
 * uploading a local file and opening or downloading the document on tap. setChatDocView hands the
 * message to a DocViewPresenter, which calls back into setDocName, setDocIcon and the other
 * contract methods. The upload callbacks hide the icon while an upload runs and show it again when
 * it completes or fails. A tap on a zip file first requests permissions, and onPermissionGranted
 * finishes the download using the URL stored in documentUrl.
 */
package com.cybenex.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.customview.BaseRelativeLayout;
import com.cybenex.util.Utilities;

import app.contract.DocViewContract;
import app.presenter.DocViewPresenter;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.util.ClickListenerWrapper;

public class DocViewForChat extends MediaView implements DocViewContract {


    public ImageView docTypeIcon;
    public TextView docNameView;
    /**
     * Attachment URL without its query string, saved by onClick so that onPermissionGranted can
     * download it after the permission request returns.
     */
    public String documentUrl;
    public DocViewPresenter presenter;
    public RelativeLayout bubbleBackground;

    public DocViewForChat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocViewForChat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DocViewForChat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Taps on the bubble background go to onClick through ClickListenerWrapper.
     */
    public final void initViews() throws Exception {
        docTypeIcon = contentView.findViewById(ViewIds.ivDocType);
        docNameView = contentView.findViewById(ViewIds.tvDocName);
        bubbleBackground = contentView.findViewById(ViewIds.msg_bubble_background);
        bubbleBackground.setOnClickListener(new ClickListenerWrapper(this));
    }

    public void setChatDocView(MessageHistory messageHistory) throws Exception {
        presenter = new DocViewPresenter(this, messageHistory);
        presenter.bindView();
    }

    @Override
    public void setDocName(MessageHistory messageHistory) throws Exception {
        // The file name is hidden when there is no attachment or its name is empty.
        if (messageHistory.getAttachment() == null || TextUtils.isEmpty(messageHistory.getAttachment().getFileName())) {
            docNameView.setVisibility(GONE);
        } else {
            docNameView.setText(messageHistory.getAttachment().getFileName());
            docNameView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setDocIcon(MessageHistory messageHistory) throws Exception {
        // Unlike setDocName, this requires a non-null attachment. The icon stays hidden while the
        // extension is empty or an upload is running; otherwise it is picked from the extension.
        resetUploadViews();
        if (TextUtils.isEmpty(messageHistory.getAttachment().getExtension())
                || messageHistory.getAttachment().isUploading()) {
            docTypeIcon.setVisibility(GONE);
        } else {
            docTypeIcon.setImageResource(
                    Utilities.getAttachmentIconByExtension(messageHistory.getAttachment().getExtension()));
            docTypeIcon.setVisibility(VISIBLE);
        }
    }

    public Context getCurrentContext() {
        return context;
    }

    @Override
    public MessageHistory getMessageHistory() throws Exception {
        return presenter.getMessageHistory();
    }

    @Override
    public int getResourceId() {
        return LayoutIds.layout_chat_docview;
    }

    @Override
    public void handlePendingUpload(MessageHistory messageHistory) throws Exception {
        // Same skip rule as the audio view: no attachment, an empty URL, a URL starting with
        // "https:", an upload in progress, or uploadStarted set means nothing is sent. Otherwise
        // the icon is hidden and the upload starts.
        if (messageHistory.getAttachment() == null || TextUtils.isEmpty(
                messageHistory.getAttachment().getUrl()) || messageHistory.getAttachment().getUrl().startsWith(
                        "https:") || messageHistory.getAttachment().isUploading() || uploadStarted == true) {
            showUploadComplete();

        } else {
            resetUploadViews();
            docTypeIcon.setVisibility(GONE);
            uploadAttachment(messageHistory);
        }
    }

    @Override
    public void setMessageInfo(MessageHistory messageHistory) throws Exception {
        super.setMessageInfo(messageHistory);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        try {
            // Request code 1 is the one onClick uses for zip files, and the download uses the URL
            // saved there.
            if (requestCode == 1) {
                if (!TextUtils.isEmpty(documentUrl)) {
                    downloadFile(documentUrl);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onUploadProgress(int progress) throws Exception {
    }

    @Override
    public void onUploadStarted() throws Exception {
        docTypeIcon.setVisibility(GONE);
    }

    @Override
    public void onUploadCompleted() throws Exception {
        docTypeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onUploadFailed() throws Exception {
        docTypeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        try {
            // A retry hides the icon again before sending, which matches what onUploadStarted
            // does.
            if (view == retryView) {
                docTypeIcon.setVisibility(GONE);
                uploadAttachment(presenter.getMessageHistory());
            } else if (view == bubbleBackground && !presenter.getMessageHistory().getAttachment().isDownloading()) {
                documentUrl = presenter.getMessageHistory().getAttachment().getUrl();
                // Removes the query string before the extension is checked. For example,
                // ".../report.zip?sig=x" becomes ".../report.zip", which is recognized as a zip
                // file.
                if (documentUrl.contains("?")) {
                    documentUrl = documentUrl.substring(0, documentUrl.indexOf('?'));
                }
                if (Utilities.getFileExtension(documentUrl).equalsIgnoreCase("zip")) {
                    requestPermission(BaseRelativeLayout.permissions, 1);
                } else {
                    // Files other than zip files are opened directly, passing the full attachment
                    // URL including any query string, not the trimmed documentUrl.
                    Utilities.OpenAttachedDocument(
                            getCurrentContext(),
                            0,
                            presenter.getMessageHistory().getAttachment().getId(),
                            presenter.getMessageHistory().getAttachment().getUrl(),
                            false,
                            true,
                            presenter.getMessageHistory().getAttachment().getMimeType(),
                            presenter.getMessageHistory().getMessageId(),
                            this);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

}
