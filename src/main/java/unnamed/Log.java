package unnamed;

/**
 * The network layer's log, written through android.util.Log.
 */
public class Log {
    private static final String TAG = "network";

    public static void log(String message) {
        android.util.Log.i(TAG, message);
    }
}
