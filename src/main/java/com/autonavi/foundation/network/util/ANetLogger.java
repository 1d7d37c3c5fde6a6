/*
 * Adapts the network library's logger so that only e and g level messages are kept. Each is
 * wrapped as JSON with message, group, source and level, then passed to the native log sender;
 * other levels are dropped.
 */
package com.autonavi.foundation.network.util;

import com.autonavi.core.network.util.Logger;

import org.json.JSONObject;

import unnamed.LogSender;

public class ANetLogger implements Logger.ILogger {
    public static final String GROUP_PAAS_NETWORK = "paas.network";

    @Override
    public void v(String tag, String msg) {
        // 不记录v级别日志
    }

    @Override
    public void d(String tag, String msg) {
        // 不记录d级别日志
    }

    @Override
    public void i(String tag, String msg) {
        // 不记录i级别日志
    }

    @Override
    public void w(String tag, String msg) {
        // 不记录w级别日志
    }

    @Override
    public void e(String tag, String msg) {
        log(tag, msg, "e");
    }

    @Override
    public void g(String tag, String msg) {
        log(tag, msg, "g");
    }

    /**
     * Builds a fresh JSON object per call; if a put throws, the stack trace is printed and the
     * fields added so far are still sent under the given tag.
     */
    private static void log(String tag, String msg, String level) {
        JSONObject logInfo = new JSONObject();
        try {
            logInfo.put("msg", msg);
            logInfo.put("group", GROUP_PAAS_NETWORK);
            logInfo.put("from", "ANetLogger.log");
            logInfo.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogSender.send("native", tag, logInfo.toString());
    }
}
