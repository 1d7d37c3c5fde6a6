/*
 * Receives one page of conversations, with whether more may follow, or the error.
 */
package unnamed;

import java.util.List;

/** A page of conversations. */
public interface ConversationListListener {
    void onSuccess(List<Conversation> conversations, boolean hasMore);

    void onFailure(ImError error);
}
