package unnamed;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Turns a JSON object (or null) into a map of strings. */
public class ExtensionParser {
    public static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        if (object != null) {
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.optString(key, ""));
            }
        }
        return map;
    }
}
