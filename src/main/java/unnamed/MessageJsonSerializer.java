/*
 * Writes messages as JSON, choosing the content fields by content type, and reads a JSON array of
 * ids.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Messages to JSON, and ids from JSON. */
public class MessageJsonSerializer {
    public static JSONArray toJsonArray(List<Message> messages) {
        JSONArray array = new JSONArray();
        for (Message m : messages) {
            array.put(m.toJson());
        }
        return array;
    }

    /** The ids of a JSON array text; none if it is not one. */
    public static ArrayList<String> parseIds(String json) {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (Exception e) {
            ImLogger.log("IMMessage", "parseIds: " + e.getMessage(), "e");
            return ids;
        }
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** The fields of the content's type. */
    static JSONObject content(AIMMsgContent c) {
        // Each type writes only its own fields: image and audio both write url, geo writes its url
        // as imageUrl, and an unknown type gives an empty object.
        switch (c.contentType) {
            case ContentType.CONTENT_TYPE_TEXT:
                return JsonSerializer.object("text", c.text);
            case ContentType.CONTENT_TYPE_IMAGE:
                return JsonSerializer.object("url", c.url, "mimeType", c.mimeType, "width", c.width,
                        "height", c.height, "compressType", c.compressType.value);
            case ContentType.CONTENT_TYPE_GEO:
                return JsonSerializer.object("imageUrl", c.url, "latitude", c.latitude, "longitude", c.longitude,
                        "locationName", c.locationName);
            case ContentType.CONTENT_TYPE_CUSTOM:
                // Custom data bytes are decoded as UTF-8 text.
                return JsonSerializer.object("stringData", new String(c.data, StandardCharsets.UTF_8), "subType", c.subType);
            case ContentType.CONTENT_TYPE_AUDIO:
                return JsonSerializer.object("url", c.url, "duration", c.duration);
            default:
                return new JSONObject();
        }
    }
}
