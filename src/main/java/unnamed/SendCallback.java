package unnamed;

/** A message sent. */
public interface SendCallback {
    void onSuccess(Message2 message);

    void onFailure(ImError error);
}
