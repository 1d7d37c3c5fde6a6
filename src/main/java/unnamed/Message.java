/*
 * Immutable snapshot of an SDK message, taken at construction, which toJson writes as one JSON
 * object with the content's fields nested under content.
 */
package unnamed;

import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgContent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A message as the signed-in user sees it; messageId is its local id. */
public class Message {
    public final String messageId;
    public final String remoteId;
    public final String cid;
    public final String sender;
    public final long createdAt;
    public final int status;
    public final boolean read;
    public final boolean recalled;
    public final AIMMsgContent content;
    public final Map<String, String> extension;
    public final Map<String, String> localExtension;

    public Message(AIMMessage m) {
        messageId = m.localid;
        remoteId = m.mid;
        cid = m.cid;
        sender = m.sender;
        createdAt = m.createdAt;
        status = m.status;
        // Read state is fixed for the user signed in when the message is built; later reads do not
        // change it.
        read = m.IsRead(ImUserHelper.getCurrentUid());
        recalled = m.recalled;
        content = m.content;
        // Both extension maps are copied, so later changes to the SDK message's maps do not show
        // here.
        extension = new HashMap<>(m.extension);
        localExtension = new HashMap<>(m.localExtension);
    }

    public JSONObject toJson() {
        return JsonSerializer.object("messageId", messageId, "remoteMessageId", remoteId, "cid", cid,
                "sender", sender, "createdAt", createdAt, "type", content.contentType, "status", status,
                "isRead", read, "isRecall", recalled, "content", MessageJsonSerializer.content(content),
                "extension", extension, "localExtension", localExtension);
    }
}
