package unnamed;

/** A message sent. */
public interface SendCallback {
    void onSuccess(Message message);

    void onFailure(ImError error);
}
