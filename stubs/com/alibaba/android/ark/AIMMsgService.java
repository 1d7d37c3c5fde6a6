/* Part of the stand-in for the IM SDK (no registry serves it): the messages of the signed-in user's conversations. */
package com.alibaba.android.ark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIMMsgService {
    private final AIMManager m;

    AIMMsgService(AIMManager m) {
        this.m = m;
    }

    public void AddMsgListener(AIMMsgListener listener) {
        m.msgListeners.add(listener);
    }

    /** Adds the message at once (local id), then uploads its file if any and sends it. */
    public void SendMessage(String cid, AIMMsgContent content, Map<String, String> ext, AIMCallback<AIMMessage> cb) {
        AIMConversation c = m.find(cid, cb);
        if (c == null) {
            return;
        }
        AIMMessage msg = new AIMMessage(cid, "local-" + ++AIMManager.locals, m.uid, AIMManager.now());
        msg.content = content;
        msg.extension = ext == null ? new HashMap<>() : ext;
        AIMManager.msgs(cid).add(msg);
        c.lastMsg = msg;
        c.modifyTime = msg.createdAt;
        for (AIMGroupMember member : c.members) {
            AIMManager.hidden.remove(member.uid + "/" + cid);
        }
        m.msgEvent(l -> l.OnAddedMessages(List.of(msg)));
        deliver(c, msg, cb);
    }

    /** Sends a failed message of the user's again. */
    public void ResendMessage(AIMMsgReSendMessage p, AIMCallback<AIMMessage> cb, Object userData) {
        AIMMessage msg = m.msg(p.cid, p.localid, cb);
        if (msg == null) {
            return;
        }
        if (msg.status != AIMMessage.FAILED || !msg.sender.equals(m.uid)) {
            cb.OnFailure(new AIMError(400, "only a failed message of yours can be sent again"));
            return;
        }
        msg.status = AIMMessage.SENDING;
        m.msgEvent(l -> l.OnChangedMessages(List.of(msg)));
        deliver(AIMManager.convs.get(p.cid), msg, cb);
    }

    private void deliver(AIMConversation c, AIMMessage msg, AIMCallback<AIMMessage> cb) {
        AIMError error = c.Member(m.uid) == null ? new AIMError(403, "you are not a member of " + c.cid) : null;
        AIMMsgContent content = msg.content;
        String path = content.localPath == null || content.localPath.isEmpty() ? content.imageLocalPath : content.localPath;
        if (error == null && path != null && !path.isEmpty()) {
            try {
                content.url = m.mediaService.Upload(path,
                        progress -> m.msgEvent(l -> l.OnSendProgress(c.cid, msg.localid, progress)));
            } catch (IOException e) {
                error = new AIMError(500, "upload failed: " + e.getMessage());
            }
        }
        msg.status = error == null ? AIMMessage.SENT : AIMMessage.FAILED;
        msg.mid = error == null ? "remote-" + ++AIMManager.remotes : "";
        m.msgEvent(l -> l.OnChangedMessages(List.of(msg)));
        if (error == null) {
            cb.OnSuccess(msg);
        } else {
            cb.OnFailure(error);
        }
    }

    /** Up to count messages older than cursor (-1 for the latest), oldest first. */
    public void ListPreviousLocalMsgs(String cid, long cursor, int count, AIMCallback<List<AIMMessage>> cb) {
        if (m.find(cid, cb) == null) {
            return;
        }
        if (count <= 0) {
            cb.OnFailure(new AIMError(400, "count must be positive"));
            return;
        }
        List<AIMMessage> page = new ArrayList<>();
        for (AIMMessage msg : AIMManager.msgs(cid)) {
            if (cursor < 0 || msg.createdAt < cursor) {
                page.add(msg);
            }
        }
        cb.OnSuccess(new ArrayList<>(page.subList(Math.max(0, page.size() - count), page.size())));
    }

    public void UpdateMessageToRead(String cid, List<String> localids) {
        List<AIMMessage> read = new ArrayList<>();
        for (AIMMessage msg : AIMManager.msgs(cid)) {
            if (localids.contains(msg.localid) && !msg.IsRead(m.uid)) {
                msg.readers.add(m.uid);
                read.add(msg);
            }
        }
        if (!read.isEmpty()) {
            m.msgEvent(l -> l.OnChangedMessages(read));
        }
    }

    public void DeleteMessage(String cid, List<String> localids, AIMCallback<Void> cb) {
        AIMConversation c = m.find(cid, cb);
        if (c == null) {
            return;
        }
        List<AIMMessage> list = AIMManager.msgs(cid), removed = new ArrayList<>();
        for (AIMMessage msg : list) {
            if (localids.contains(msg.localid)) {
                removed.add(msg);
            }
        }
        if (removed.isEmpty()) {
            cb.OnFailure(new AIMError(404, "message not found: " + localids));
            return;
        }
        list.removeAll(removed);
        c.lastMsg = list.isEmpty() ? null : list.get(list.size() - 1);
        m.msgEvent(l -> l.OnRemovedMessages(removed));
        cb.OnSuccess(null);
    }

    public void UpdateLocalExtension(List<AIMMsgLocalExtensionUpdateInfo> infos, AIMCallback<Void> cb) {
        List<AIMMessage> changed = new ArrayList<>();
        for (AIMMsgLocalExtensionUpdateInfo info : infos) {
            AIMMessage msg = m.msg(info.cid, info.localid, cb);
            if (msg == null) {
                return;
            }
            msg.localExtension.putAll(info.ext);
            changed.add(msg);
        }
        m.msgEvent(l -> l.OnChangedMessages(changed));
        cb.OnSuccess(null);
    }

    /** Recalls a sent message of the user's, found by its remote id. */
    public void RecallMessage(String cid, String mid, AIMCallback<Void> cb) {
        AIMMessage msg = m.msg(cid, mid, cb);
        if (msg == null) {
            return;
        }
        if (!msg.sender.equals(m.uid)) {
            cb.OnFailure(new AIMError(403, "only the sender may recall a message"));
            return;
        }
        msg.recalled = true;
        m.msgEvent(l -> l.OnChangedMessages(List.of(msg)));
        cb.OnSuccess(null);
    }
}
