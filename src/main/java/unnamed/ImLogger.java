package unnamed;

import android.util.Log;

/** Writes the IM log through android.util.Log at the level v, d, i, w or e. */
public class ImLogger {
    public static void log(String tag, String message, String level) {
        int i = "vdiwe".indexOf(level);
        Log.println(i < 0 ? Log.INFO : Log.VERBOSE + i, tag, message);
    }
}
