package unnamed;

/** The end of a sign-in or sign-out. */
public interface LoginCallback extends CompletionCallback {
}
