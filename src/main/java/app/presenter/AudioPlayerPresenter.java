package app.presenter;

import com.cybenex.chat.new_models.MessageHistory;

import app.contract.AudioPlayerContract;

/**
 * Fills an audio bubble and starts the upload of a recording that is still local.
 */
public class AudioPlayerPresenter {

    private final AudioPlayerContract view;
    private final MessageHistory messageHistory;

    public AudioPlayerPresenter(AudioPlayerContract view, MessageHistory messageHistory) {
        this.view = view;
        this.messageHistory = messageHistory;
    }

    public MessageHistory getMessageHistory() {
        return messageHistory;
    }

    /**
     * A throw from any step reaches the caller and skips the later steps, so the upload starts
     * only after the bubble was filled without error.
     */
    public void bindView() throws Exception {
        view.setMessageInfo(messageHistory);
        view.bindAudio(messageHistory);
        view.handlePendingUpload(messageHistory);
    }
}
