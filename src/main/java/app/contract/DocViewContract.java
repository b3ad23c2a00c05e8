/*
 * Callbacks that fill message info, document name, document icon and a pending upload from a
 * MessageHistory; each may throw.
 */
package app.contract;

import com.cybenex.chat.new_models.MessageHistory;

/**
 * A document bubble as DocViewPresenter fills it.
 */
public interface DocViewContract {

    void setMessageInfo(MessageHistory messageHistory) throws Exception;

    void setDocName(MessageHistory messageHistory) throws Exception;

    void setDocIcon(MessageHistory messageHistory) throws Exception;

    void handlePendingUpload(MessageHistory messageHistory) throws Exception;
}
