package com.autonavi.core.network.util;

/**
 * The network library's logger; the app implements ILogger to receive its records.
 */
public class Logger {
    public interface ILogger {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void g(String tag, String msg);
    }
}
