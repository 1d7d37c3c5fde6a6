package unnamed;

/**
 * The audio layer's log, written through android.util.Log.
 */
public class AudioLog {
    public static void log(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
