/*
 * Chains after a message load. With no messages it reports success at once; otherwise it clears
 * the unread count up to the last message in the list and passes that call's outcome to mCallback.
 * A load failure goes straight through.
 */
package unnamed;

import java.util.ArrayList;

/** Clears a conversation's unread count up to the last message loaded. */
public class ClearUnreadCallback implements MessageListCallback {
    private final Conversation mConversation;
    private final CompletionCallback mCallback;

    public ClearUnreadCallback(Conversation conversation, CompletionCallback callback) {
        mConversation = conversation;
        mCallback = callback;
    }

    @Override
    public void onSuccess(ArrayList<Message> messages, boolean hasMore) {
        if (messages.isEmpty()) {
            mCallback.onSuccess();
        } else {
            mConversation.clearUnreadCount(messages.get(messages.size() - 1).messageId, mCallback);
        }
    }

    @Override
    public void onFailure(ImError error) {
        mCallback.onFailure(error);
    }
}
