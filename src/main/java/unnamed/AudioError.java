package unnamed;

/**
 * A failed record or play task: a code and a message.
 */
public class AudioError {
    public static final int RECORD_FAILED = 1;
    public static final int PLAY_FAILED = 2;

    public final int code;
    private final String message;

    public AudioError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
