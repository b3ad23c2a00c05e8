package app.presenter;

import com.cybenex.chat.new_models.MessageHistory;

import app.contract.DocViewContract;

/**
 * Fills a document bubble and starts the upload of a document that is still local.
 */
public class DocViewPresenter {

    private final DocViewContract view;
    private final MessageHistory messageHistory;

    public DocViewPresenter(DocViewContract view, MessageHistory messageHistory) {
        this.view = view;
        this.messageHistory = messageHistory;
    }

    public MessageHistory getMessageHistory() {
        return messageHistory;
    }

    /**
     * A throw from any step reaches the caller and skips the later steps, so the document upload
     * starts only after the bubble was filled without error.
     */
    public void bindView() throws Exception {
        view.setMessageInfo(messageHistory);
        view.setDocName(messageHistory);
        view.setDocIcon(messageHistory);
        view.handlePendingUpload(messageHistory);
    }
}
