package unnamed;

import com.autonavi.minimap.ajx3.Ajx;

/**
 * Sends an event from native code to JS through the AJX host.
 */
public class EventDispatcher {
    public static void send(String module, String event, Object data) {
        Ajx.getInstance().sendEvent(module, event, data);
    }
}
