/*
 * Holds a shared US-locale timestamp formatter and a log hook whose body discards every message.
 */
package com.autonavi.foundation.log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogRecorder {
    public static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * 不做任何记录
     */
    public static void recordMultiCpAndNativeLog(String message)
    {
    }

}
