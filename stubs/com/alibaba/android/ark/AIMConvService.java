/* Part of the stand-in for the IM SDK (no registry serves it): the conversations of the signed-in user. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.List;

public class AIMConvService {
    private final AIMManager m;

    AIMConvService(AIMManager m) {
        this.m = m;
    }

    /** Up to count of the user's shown conversations, latest first, after cid ("" from the top). */
    public void ListLocalConversationsWithCid(String cid, int count, AIMCallback<List<AIMConversation>> cb) {
        List<AIMConversation> all = new ArrayList<>();
        for (AIMConversation c : AIMManager.convs.values()) {
            if (c.seen.contains(m.uid) && !AIMManager.hidden.contains(m.key(c.cid))) {
                all.add(c);
            }
        }
        all.sort((a, b) -> Long.compare(b.modifyTime, a.modifyTime));
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            from = all.get(i).cid.equals(cid) ? i + 1 : from;
        }
        List<AIMConversation> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < count; i++) {
            page.add(m.view(all.get(i)));
        }
        cb.OnSuccess(page);
    }

    public void GetConversation(String cid, AIMCallback<AIMConversation> cb) {
        AIMConversation c = m.find(cid, cb);
        if (c != null) {
            cb.OnSuccess(m.view(c));
        }
    }

    /** The chat of two users, created once; its cid is their sorted uids. */
    public void CreateSingleConversation(AIMConvCreateSingleConvParam p, AIMCallback<AIMConversation> cb, Object userData) {
        List<String> uids = new ArrayList<>();
        for (AIMUserId u : p.uids) {
            if (u != null && u.uid != null && !u.uid.isEmpty() && !uids.contains(u.uid)) {
                uids.add(u.uid);
            }
        }
        if (uids.size() != 2 || !uids.contains(m.uid)) {
            cb.OnFailure(new AIMError(400, "a single chat needs you and one other user"));
            return;
        }
        uids.sort(null);
        String cid = uids.get(0) + ":" + uids.get(1);
        AIMConversation c = AIMManager.convs.get(cid);
        if (c == null) {
            c = new AIMConversation();
            c.cid = cid;
            c.type = AIMConversation.SINGLE;
            c.bizType = p.bizType;
            c.ext = p.ext;
            c.modifyTime = AIMManager.now();
            c.add(uids.get(0), "", AIMGroupMember.MEMBER);
            c.add(uids.get(1), "", AIMGroupMember.MEMBER);
            AIMManager.convs.put(cid, c);
        }
        AIMManager.hidden.remove(m.key(cid));
        cb.OnSuccess(m.view(c));
    }

    /** Hides it from the user's list until it is opened or gets a message. */
    public void Hide(String cid, AIMCallback<Void> cb) {
        if (m.find(cid, cb) != null) {
            AIMManager.hidden.add(m.key(cid));
            cb.OnSuccess(null);
        }
    }

    public void UpdateDraftMessage(String cid, String draft, AIMCallback<Void> cb) {
        if (m.find(cid, cb) != null) {
            AIMManager.drafts.put(m.key(cid), draft);
            cb.OnSuccess(null);
        }
    }

    /** The conversation the user has open ("" for none). */
    public void SetActiveCid(String cid) {
        m.activeCid = cid;
    }

    /** Marks read every message up to and including localid. */
    public void ClearRedPoint(String cid, String localid, AIMCallback<Void> cb) {
        AIMMessage last = m.msg(cid, localid, cb);
        if (last == null) {
            return;
        }
        List<AIMMessage> read = new ArrayList<>();
        for (AIMMessage msg : AIMManager.msgs(cid)) {
            if (!msg.IsRead(m.uid)) {
                msg.readers.add(m.uid);
                read.add(msg);
            }
            if (msg == last) {
                break;
            }
        }
        if (!read.isEmpty()) {
            m.msgEvent(l -> l.OnChangedMessages(read));
        }
        cb.OnSuccess(null);
    }
}
