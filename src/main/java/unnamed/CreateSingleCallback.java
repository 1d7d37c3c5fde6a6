/*
 * Adapts the SDK's conversation callback: a result is stored or refreshed in ImClient's
 * conversation cache and the cached object is passed on, while an SDK error is wrapped in ImError.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;

/** Hands an SDK conversation, kept in the client's cache, to a ConversationCallback. */
public class CreateSingleCallback implements AIMCallback<AIMConversation> {
    private final ConversationCallback mCallback;

    public CreateSingleCallback(ConversationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void OnSuccess(AIMConversation c) {
        // A null SDK result is passed on as null without touching the cache.
        mCallback.onSuccess(c == null ? null : ImClient.getInstance().conversationCache.put(c));
    }

    @Override
    public void OnFailure(AIMError error) {
        mCallback.onFailure(new ImError(error));
    }
}
