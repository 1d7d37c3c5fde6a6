package unnamed;

/** A conversation found or made. */
public interface ConversationCallback {
    void onSuccess(Conversation conversation);

    void onFailure(ImError error);
}
