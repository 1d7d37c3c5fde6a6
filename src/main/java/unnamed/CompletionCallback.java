package unnamed;

/** The end of an operation that returns nothing. */
public interface CompletionCallback {
    void onSuccess();

    void onFailure(ImError error);
}
