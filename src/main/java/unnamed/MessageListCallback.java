package unnamed;

import java.util.ArrayList;

/** A page of messages, oldest first. */
public interface MessageListCallback {
    void onSuccess(ArrayList<Message> messages, boolean hasMore);

    void onFailure(ImError error);
}
