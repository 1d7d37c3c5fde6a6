/* Stand-in for the IM SDK (no registry serves it, its servers out of reach): an in-memory IM service shared by the users who sign in on this device; one AIMManager is one user's session. */
package com.alibaba.android.ark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AIMManager {
    static final Map<String, AIMConversation> convs = new LinkedHashMap<>();
    static final Map<String, List<AIMMessage>> msgs = new HashMap<>();
    /** Drafts and hidden conversations, keyed by uid/cid. */
    static final Map<String, String> drafts = new HashMap<>();
    static final Set<String> hidden = new HashSet<>();
    /** The groups each user was removed from, kept for the user's next session. */
    static final Map<String, List<String>> kicks = new HashMap<>();
    static int groups, locals, remotes, medias;
    static long clock;
    /** The media server's folder for this app's files. */
    static File mediaDir;

    public final String uid;
    public final AIMConvService convService = new AIMConvService(this);
    public final AIMMsgService msgService = new AIMMsgService(this);
    public final AIMGroupService groupService = new AIMGroupService(this);
    public final AIMMediaService mediaService = new AIMMediaService();
    final List<AIMMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final List<AIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    String activeCid = "";

    private AIMManager(String uid) {
        this.uid = uid;
    }

    /** Starts the SDK for the app: its media go to the server's folder, im-media/APP in the temp dir. */
    public static void Init(String app) {
        mediaDir = new File(new File(System.getProperty("java.io.tmpdir"), "im-media"), app);
    }

    public static AIMManager Login(String uid) {
        return new AIMManager(uid);
    }

    /** A time in ms that never repeats, so messages keep their order. */
    static synchronized long now() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    static List<AIMMessage> msgs(String cid) {
        return msgs.computeIfAbsent(cid, k -> new ArrayList<>());
    }

    String key(String cid) {
        return uid + "/" + cid;
    }

    void msgEvent(Consumer<AIMMsgListener> event) {
        msgListeners.forEach(event);
    }

    void groupEvent(Consumer<AIMGroupListener> event) {
        groupListeners.forEach(event);
    }

    /** The conversation, if this user ever belonged to it; else the callback fails. */
    AIMConversation find(String cid, AIMCallback<?> cb) {
        AIMConversation c = convs.get(cid);
        if (c != null && c.seen.contains(uid)) {
            return c;
        }
        cb.OnFailure(new AIMError(404, "conversation not found: " + cid));
        return null;
    }

    /** A group this user is in (and owns, if ownerOnly); else the callback fails. */
    AIMConversation group(String cid, boolean ownerOnly, AIMCallback<?> cb) {
        AIMConversation c = find(cid, cb);
        String err = c == null ? null : c.type != AIMConversation.GROUP ? "not a group: " + cid
                : c.Member(uid) == null ? "you are not a member of " + cid
                : ownerOnly && !uid.equals(c.owner) ? "only the owner may do this" : null;
        if (err != null) {
            cb.OnFailure(new AIMError(403, err));
        }
        return err == null ? c : null;
    }

    /** A message by local or remote id; else the callback fails. */
    AIMMessage msg(String cid, String id, AIMCallback<?> cb) {
        if (find(cid, cb) == null) {
            return null;
        }
        for (AIMMessage m : msgs(cid)) {
            if (m.localid.equals(id) || m.mid.equals(id)) {
                return m;
            }
        }
        cb.OnFailure(new AIMError(404, "message not found: " + id));
        return null;
    }

    /** The conversation as this user sees it. */
    AIMConversation view(AIMConversation c) {
        AIMConversation v = c.clone();
        v.draft = drafts.getOrDefault(key(c.cid), "");
        for (AIMMessage m : msgs(c.cid)) {
            v.unreadCount += m.IsRead(uid) || m.recalled || m.status != AIMMessage.SENT ? 0 : 1;
        }
        return v;
    }
}
