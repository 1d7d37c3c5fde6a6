/* Part of the stand-in for the IM SDK (no registry serves it): the groups, their members and their events. */
package com.alibaba.android.ark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AIMGroupService {
    private final AIMManager m;

    AIMGroupService(AIMManager m) {
        this.m = m;
    }

    /** Adds the listener, and tells it of the kicks kept for this user. */
    public void AddGroupListener(AIMGroupListener listener) {
        m.groupListeners.add(listener);
        List<String> cids = AIMManager.kicks.remove(m.uid);
        if (cids != null) {
            listener.OnKicked(cids);
        }
    }

    /** A group of the creator (its owner) and the uids, with the next id. */
    public void CreateGroupConversation(AIMGroupCreateGroupConvParam p, AIMCallback<AIMConversation> cb) {
        AIMConversation c = new AIMConversation();
        c.cid = "group-" + ++AIMManager.groups;
        c.type = AIMConversation.GROUP;
        c.title = p.title;
        c.icon = p.icon;
        c.bizType = p.bizType;
        c.ext = p.ext;
        c.owner = m.uid;
        c.modifyTime = AIMManager.now();
        c.add(m.uid, p.creatorNick, AIMGroupMember.OWNER);
        for (String uid : p.uids) {
            if (c.Member(uid) == null) {
                c.add(uid, "", AIMGroupMember.MEMBER);
            }
        }
        AIMManager.convs.put(c.cid, c);
        cb.OnSuccess(m.view(c));
    }

    public void Dismiss(String cid, AIMCallback<AIMConversation> cb) {
        if (m.group(cid, true, cb) != null) {
            AIMManager.convs.remove(cid);
            AIMManager.msgs.remove(cid);
            m.groupEvent(l -> l.OnDismissed(List.of(cid)));
            cb.OnSuccess(null);
        }
    }

    /** The user leaves; an owner hands the group to the first member left, who is pushed as updated. */
    public void Leave(AIMGroupLeave p, AIMCallback<AIMConversation> cb) {
        AIMConversation c = m.group(p.cid, false, cb);
        if (c == null) {
            return;
        }
        AIMGroupMember me = c.Member(m.uid);
        c.members.remove(me);
        m.groupEvent(l -> l.OnMembersRemoved(List.of(me)));
        m.groupEvent(l -> l.OnMemberCountChanged(List.of(m.view(c))));
        if (me.role == AIMGroupMember.OWNER && !c.members.isEmpty()) {
            c.members.get(0).role = AIMGroupMember.OWNER;
            c.owner = c.members.get(0).uid;
            m.groupEvent(l -> l.OnOwnerChanged(List.of(m.view(c))));
            m.groupEvent(l -> l.OnMembersUpdated(List.of(c.members.get(0))));
        }
        cb.OnSuccess(null);
    }

    public void UpdateDefaultTitle(AIMGroupUpdateTitle p, AIMCallback<AIMConversation> cb) {
        AIMConversation c = m.group(p.cid, false, cb);
        if (c != null) {
            c.title = p.title;
            m.groupEvent(l -> l.OnTitleChanged(List.of(m.view(c))));
            cb.OnSuccess(m.view(c));
        }
    }

    /** Uploads the icon file and shows its URL. */
    public void UpdateIcon(AIMGroupUpdateIcon p, AIMCallback<AIMConversation> cb) {
        AIMConversation c = m.group(p.cid, false, cb);
        if (c == null) {
            return;
        }
        try {
            c.icon = m.mediaService.Upload(p.icon, progress -> { });
        } catch (IOException e) {
            cb.OnFailure(new AIMError(500, "upload failed: " + e.getMessage()));
            return;
        }
        m.groupEvent(l -> l.OnIconChanged(List.of(m.view(c))));
        cb.OnSuccess(m.view(c));
    }

    public void AddMembers(AIMGroupMembersParam p, AIMCallback<Void> cb) {
        AIMConversation c = m.group(p.cid, false, cb);
        if (c == null) {
            return;
        }
        List<AIMGroupMember> added = new ArrayList<>();
        for (AIMGroupMember member : p.members) {
            if (c.Member(member.uid) == null) {
                c.add(member.uid, member.nick, AIMGroupMember.MEMBER);
                added.add(c.Member(member.uid));
            }
        }
        if (!added.isEmpty()) {
            m.groupEvent(l -> l.OnMembersAdded(added));
            m.groupEvent(l -> l.OnMemberCountChanged(List.of(m.view(c))));
        }
        cb.OnSuccess(null);
    }

    /** The owner removes members (never himself); each is told at his next sign-in. */
    public void RemoveMembers(AIMGroupMembersParam p, AIMCallback<AIMConversation> cb) {
        AIMConversation c = m.group(p.cid, true, cb);
        if (c == null) {
            return;
        }
        List<AIMGroupMember> removed = new ArrayList<>();
        for (AIMGroupMember member : p.members) {
            AIMGroupMember found = c.Member(member.uid);
            if (found != null && found.role != AIMGroupMember.OWNER) {
                c.members.remove(found);
                removed.add(found);
                AIMManager.kicks.computeIfAbsent(found.uid, k -> new ArrayList<>()).add(c.cid);
            }
        }
        if (!removed.isEmpty()) {
            m.groupEvent(l -> l.OnMembersRemoved(removed));
            m.groupEvent(l -> l.OnMemberCountChanged(List.of(m.view(c))));
        }
        cb.OnSuccess(m.view(c));
    }

    public void ListLocalMembers(String cid, long offset, long count, AIMCallback<List<AIMGroupMember>> cb) {
        AIMConversation c = m.group(cid, false, cb);
        if (c != null) {
            int from = (int) Math.min(offset, c.members.size());
            cb.OnSuccess(new ArrayList<>(c.members.subList(from, (int) Math.min(from + count, c.members.size()))));
        }
    }

    public void ListAllMembers(String cid, AIMCallback<List<AIMGroupMember>> cb) {
        AIMConversation c = m.group(cid, false, cb);
        if (c != null) {
            cb.OnSuccess(new ArrayList<>(c.members));
        }
    }
}
