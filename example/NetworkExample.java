/*
 * The logging and network helpers, called as the app's network library calls them: its records go
 * to the app's Logger.ILogger (ANetLogger), the server's error codes to AosErrorProcessor, and its
 * native log to LogRecorder.
 * Run: mvn -q -B test -Dtest=NetworkExample. It prints what reaches the log (as "I/tag: message")
 * and when the handler runs.
 */
import com.autonavi.core.network.util.Logger;
import com.autonavi.foundation.log.LogRecorder;
import com.autonavi.foundation.network.biz.aoserror.AosErrorProcessor;
import com.autonavi.foundation.network.util.ANetLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkExample {
    private static void step(String what) {
        System.out.println("> " + what);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Logger.ILogger logger = new ANetLogger();
        step("the library logs an error, a grouped record, and an info record that is dropped");
        logger.e("network.request", "request failed: timeout");
        logger.g("network.request", "3 retries");
        logger.i("network.request", "request sent");

        AosErrorProcessor processor = AosErrorProcessor.getInstance();
        step("a handler is registered for code 14");
        processor.registerHandler(14, new AosErrorProcessor.IAosErrorHandler() {
            @Override
            public void handle() {
                System.out.println("handler of code 14 runs");
            }
        });
        step("the server answers code \" 14 \"");
        processor.process(" 14 ");
        step("mistake: the code \"fourteen\" is not a number");
        processor.process("fourteen");
        step("code 15 has no handler");
        processor.process("15");
        step("the handler is unregistered, and code 14 comes again");
        processor.unregisterHandler(14);
        processor.process("14");

        step("LogRecorder.recordMultiCpAndNativeLog (records nothing)");
        LogRecorder.recordMultiCpAndNativeLog("cp and native log");
    }
}
