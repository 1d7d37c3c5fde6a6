/*
 * Callbacks a conversation's listener receives: batches of added, removed or changed messages, and
 * the send progress of a message's file.
 */
package unnamed;

import java.util.List;

/** The message events of a conversation. */
public interface MessageListener {
    void onMessagesAdded(List<Message> messages);

    void onMessagesRemoved(List<Message> messages);

    void onMessagesChanged(List<Message> messages);

    void onSendProgressChanged(SendProgress progress);
}
