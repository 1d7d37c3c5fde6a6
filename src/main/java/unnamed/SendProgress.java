/*
 * A value object for one send-progress event, built from a cid, a message id (the registry passes
 * the local id) and a progress value. It turns into JSON with the keys cid, messageId and
 * progress.
 */
package unnamed;

import org.json.JSONObject;

/** How much of a message's file is sent, 0..1. */
public class SendProgress {
    public final String cid;
    public final String messageId;
    public final double progress;

    public SendProgress(String cid, String messageId, double progress) {
        this.cid = cid;
        this.messageId = messageId;
        this.progress = progress;
    }

    public JSONObject toJson() {
        return JsonSerializer.object("cid", cid, "messageId", messageId, "progress", progress);
    }
}
