package unnamed;

/**
 * Sends a log record of the given type and tag; the record is written through android.util.Log.
 */
public class LogSender {
    public static void send(String type, String tag, String content) {
        android.util.Log.i(tag, type + ": " + content);
    }
}
