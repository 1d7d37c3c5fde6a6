package unnamed;

import java.util.List;

/** The message events of a conversation. */
public interface MessageListener {
    void onMessagesAdded(List<Message2> messages);

    void onMessagesRemoved(List<Message2> messages);

    void onMessagesChanged(List<Message2> messages);

    void onSendProgressChanged(SendProgress progress);
}
