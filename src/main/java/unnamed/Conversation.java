/*
 * Holds one conversation's fields, copied by update from the SDK's AIMConversation, and serializes
 * them to JSON. It forwards message and unread operations to the SDK services in ImServices. Most
 * operations check that the service they need is present and otherwise fail with code -4 through
 * notLogin. Loaded messages record their local-to-remote id pairs in remoteIdMap, and
 * DraftCallback writes the draft field only when the SDK reports success.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A conversation as the signed-in user last saw it, and what can be done in it. */
public class Conversation {
    public final String cid;
    /**
     * Captured when the object is built; its msgService and convService are null-checked on each
     * call.
     */
    public final ImServices services = ImClient.getInstance().services;
    /** Local to remote message ids of the messages loaded. */
    public final Map<String, String> remoteIdMap = new HashMap<>();
    public int type;
    public int unreadCount;
    public String bizType;
    public String title;
    public String icon;
    public String owner;
    public String draft;
    public Map<String, String> ext;
    public List<String> userIds = new ArrayList<>();
    public Message lastMessage;

    Conversation(String cid) {
        this.cid = cid;
    }

    /**
     * Replaces every field except cid and remoteIdMap; userIds becomes a new list, so lists handed
     * out earlier keep the old members. Returns this so the call can be chained.
     */
    Conversation update(AIMConversation c) {
        type = c.type;
        bizType = c.bizType;
        title = c.title;
        icon = c.icon;
        owner = c.owner;
        draft = c.draft;
        unreadCount = c.unreadCount;
        ext = c.ext;
        userIds = new ArrayList<>();
        for (AIMGroupMember m : c.members) {
            userIds.add(m.uid);
        }
        lastMessage = c.lastMsg == null ? null : new Message(c.lastMsg);
        return this;
    }

    public JSONObject toJson() {
        // ext goes out under the key "extension".
        return JsonSerializer.object("cid", cid, "type", type, "bizType", bizType, "title", title, "icon", icon,
                "owner", owner, "userIds", userIds, "unreadCount", unreadCount, "draft", draft, "extension", ext,
                "lastMessage", lastMessage == null ? null : lastMessage.toJson());
    }

    private static ImError notLogin(String what) {
        // Example: notLogin("loadMessages") gives code -4 with "loadMessages fail, you are not
        // login."
        return new ImError(-4, what + " fail, you are not login.");
    }

    /** Up to count messages before timestamp (-1 for the latest). */
    public void loadMessages(long timestamp, final int count, final MessageListCallback callback) {
        if (services.msgService == null) {
            callback.onFailure(notLogin("loadMessages"));
            return;
        }
        services.msgService.ListPreviousLocalMsgs(cid, timestamp, count, new AIMCallback<List<AIMMessage>>() {
            @Override
            public void OnSuccess(List<AIMMessage> list) {
                ArrayList<Message> messages = new ArrayList<>();
                for (AIMMessage m : list) {
                    messages.add(new Message(m));
                    // Messages with an empty mid get no entry.
                    if (!m.mid.isEmpty()) {
                        remoteIdMap.put(m.localid, m.mid);
                    }
                }
                // hasMore is judged from a full page: with count 20, exactly 20 messages give true
                // even if no more remain, and 19 give false.
                callback.onSuccess(messages, list.size() == count);
            }

            @Override
            public void OnFailure(AIMError error) {
                callback.onFailure(new ImError(error));
            }
        });
    }

    /** Marks read every message up to messageId. */
    public void clearUnreadCount(String messageId, CompletionCallback callback) {
        if (services.convService == null) {
            callback.onFailure(notLogin("clearUnreadCount"));
        } else {
            services.convService.ClearRedPoint(cid, messageId, new TaggedCallback(callback));
        }
    }

    public void readMessages(ArrayList<String> ids) {
        if (services.msgService != null) {
            // There is no callback, so without a message service the call is dropped silently.
            services.msgService.UpdateMessageToRead(cid, ids);
        }
    }

    public void deleteMessages(ArrayList<String> ids, CompletionCallback callback) {
        if (services.msgService == null) {
            callback.onFailure(notLogin("deleteMessages"));
        } else {
            services.msgService.DeleteMessage(cid, ids, new TaggedCallback(callback));
        }
    }

    /** Sends the content; tag names the caller in the log. */
    public void sendMessage(MessageContent content, Map<String, String> extension, SendCallback callback, String tag) {
        if (services.msgService == null) {
            callback.onFailure(notLogin(tag));
        } else {
            // tag is used only for the not-login error; on this path the callback is wrapped in
            // ResendCallback.
            services.msgService.SendMessage(cid, content, extension, new ResendCallback(callback));
        }
    }

    /** Keeps the draft that the SDK saved. */
    public class DraftCallback extends TaggedCallback {
        private final String mDraft;

        public DraftCallback(CompletionCallback callback, String draft) {
            super(callback);
            mDraft = draft;
        }

        @Override
        public void OnSuccess(Void result) {
            // The draft is set before super.OnSuccess, so the caller's onSuccess already sees the
            // new value.
            draft = mDraft;
            super.OnSuccess(result);
        }
    }
}
