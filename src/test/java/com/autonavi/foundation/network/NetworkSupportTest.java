/*
 * Tests two network helpers against ShadowLog, which records Android log calls by tag. The tests
 * check which ANetLogger levels reach the log and the JSON fields they write, and how
 * AosErrorProcessor maps error-code strings to registered handlers.
 */
package com.autonavi.foundation.network;

import static org.junit.Assert.*;

import com.autonavi.foundation.network.biz.aoserror.AosErrorProcessor;
import com.autonavi.foundation.network.util.ANetLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkSupportTest {
    @Test
    public void aNetLoggerSendsOnlyEAndGAsJson() throws Exception {
        ANetLogger logger = new ANetLogger();
        logger.v("net", "v");
        logger.d("net", "d");
        logger.i("net", "i");
        logger.w("net", "w");
        logger.e("net", "failed");
        logger.g("net", "grouped");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("net");
        // Of the six levels called, only e and g reach the log under this tag.
        assertEquals(2, logs.size());
        String record = logs.get(0).msg;
        // The message starts with text before the JSON, so parsing begins at the first brace.
        JSONObject json = new JSONObject(record.substring(record.indexOf('{')));
        assertEquals("failed", json.getString("msg"));
        assertEquals(ANetLogger.GROUP_PAAS_NETWORK, json.getString("group"));
        assertEquals("ANetLogger.log", json.getString("from"));
        assertEquals("e", json.getString("level"));
        assertTrue(logs.get(1).msg.contains("\"level\":\"g\""));
    }

    @Test
    public void aosErrorProcessorRunsTheHandlerOfANumericCodeUntilUnregistered() {
        // A process-wide instance, so the handler is unregistered at the end.
        AosErrorProcessor processor = AosErrorProcessor.getInstance();
        AtomicInteger handled = new AtomicInteger();
        processor.registerHandler(12, handled::incrementAndGet);
        // Surrounding spaces are trimmed, so " 12 " runs handler 12; "13" has no handler and does
        // nothing.
        processor.process(" 12 ");
        processor.process("13");
        assertEquals(1, handled.get());
        // A non-numeric code runs no handler and logs a parse error under the tag "network".
        processor.process("twelve");
        assertEquals(1, handled.get());
        assertTrue(ShadowLog.getLogsForTag("network").stream()
                .anyMatch(log -> log.msg.equals("parse error code fail, code:twelve")));
        processor.unregisterHandler(12);
        processor.process("12");
        assertEquals(1, handled.get());
    }
}
