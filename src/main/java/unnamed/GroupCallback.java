package unnamed;

/** A group made or changed (null once it is gone for the user). */
public interface GroupCallback extends ConversationCallback {
}
