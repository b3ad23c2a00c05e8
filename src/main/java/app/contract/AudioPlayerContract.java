/*
 * Callbacks fed one MessageHistory each: message info, the audio itself, and a pending upload;
 * each may throw.
 */
package app.contract;

import com.cybenex.chat.new_models.MessageHistory;

/**
 * An audio bubble as AudioPlayerPresenter fills it.
 */
public interface AudioPlayerContract {

    void setMessageInfo(MessageHistory messageHistory) throws Exception;

    void bindAudio(MessageHistory messageHistory) throws Exception;

    void handlePendingUpload(MessageHistory messageHistory) throws Exception;
}
