/*
 * Keeps JS callbacks per business type and broadcasts login state changes to all of them.
 * Registration, removal and the broadcast share the instance lock. The lists are copy-on-write, so
 * the broadcast loop walks a snapshot even if a callback unregisters during it.
 */
package unnamed;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The JS service callbacks by business type; each hears of every change of the login state. */
public class CallbackRegistry {
    private static final CallbackRegistry sInstance = new CallbackRegistry();
    private final Map<String, CopyOnWriteArrayList<JsFunctionCallback>> mCallbacks = new HashMap<>();

    public static CallbackRegistry getInstance() {
        return sInstance;
    }

    public synchronized void register(String bizType, JsFunctionCallback callback) {
        CopyOnWriteArrayList<JsFunctionCallback> list = mCallbacks.get(bizType);
        if (list == null) {
            list = new CopyOnWriteArrayList<JsFunctionCallback>();
            mCallbacks.put(bizType, list);
        }
        // addIfAbsent keeps one entry per callback in a type, so registering twice needs only one
        // unregister.
        list.addIfAbsent(callback);
    }

    public synchronized void unregister(String bizType, JsFunctionCallback callback) {
        List<JsFunctionCallback> list = mCallbacks.get(bizType);
        if (list != null) {
            list.remove(callback);
        }
    }

    /** Sends onLoginStatusChanged [status, uid] to every callback. */
    synchronized void onLoginStatusChanged(int status, String uid) {
        // Example: status 1 and uid "u1" give the string [1,"u1"].
        String data = new JSONArray().put(status).put(uid).toString();
        for (List<JsFunctionCallback> list : mCallbacks.values()) {
            for (JsFunctionCallback callback : list) {
                callback.callback("onLoginStatusChanged", data);
            }
        }
    }
}
