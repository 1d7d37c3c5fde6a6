/*
 * Adapts a paged conversation query: every returned conversation is put into the shared cache, and
 * the listener gets the cached objects with a has-more flag.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;

import java.util.ArrayList;
import java.util.List;

/** Keeps a page of SDK conversations in the cache and hands it on; a full page may have more. */
public class ListConversationsCallback implements AIMCallback<List<AIMConversation>> {
    private final ImClient.ConversationCache mCache;
    private final int mCount;
    private final ConversationListListener mListener;

    public ListConversationsCallback(ImClient.ConversationCache cache, int count, ConversationListListener listener) {
        mCache = cache;
        mCount = count;
        mListener = listener;
    }

    @Override
    public void OnSuccess(List<AIMConversation> list) {
        List<Conversation> conversations = new ArrayList<>();
        for (AIMConversation c : list) {
            conversations.add(mCache.put(c));
        }
        // More is assumed only when the page is full: asking for 20 and getting 20 gives true,
        // getting 7 gives false, so a final page of exactly 20 also reports true.
        mListener.onSuccess(conversations, list.size() == mCount);
    }

    @Override
    public void OnFailure(AIMError error) {
        mListener.onFailure(new ImError(error));
    }
}
