/*
 * Stand-in for the AJX engine's entry point (a host program, not rebuilt): only the members that
 * the project calls, plus the two hooks through which the host configures colors and reads the
 * events that the code sends to JS.
 */
package com.autonavi.minimap.ajx3;

import java.util.HashMap;
import java.util.Map;

public class Ajx {
    /** Receives every event that the native side sends to JS. */
    public interface EventListener {
        void onEvent(String module, String event, Object data);
    }

    private static final Ajx sInstance = new Ajx();

    /** Color names the host configures, each mapped to a "0xAARRGGBB" string. */
    public final Map<String, String> saasColors = new HashMap<>();
    public volatile EventListener eventListener;

    public static Ajx getInstance() {
        return sInstance;
    }

    public String getSaasColorConfig(String name) {
        return saasColors.get(name);
    }

    public void sendEvent(String module, String event, Object data) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(module, event, data);
        }
    }
}
