package unnamed;

/** The end of a local extension update. */
public class LocalExtensionCallback extends TaggedCallback {
    public LocalExtensionCallback(CompletionCallback callback) {
        super(callback);
    }
}
