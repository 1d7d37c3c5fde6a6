package unnamed;

/** The end of a recall. */
public class RecallCallback extends TaggedCallback {
    public RecallCallback(CompletionCallback callback) {
        super(callback);
    }
}
