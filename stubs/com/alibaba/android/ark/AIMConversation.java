/* Part of the stand-in for the IM SDK (no registry serves it): a conversation as one user sees it (draft and unread count are that user's). */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AIMConversation implements Cloneable {
    public static final int SINGLE = 1, GROUP = 2;
    public String cid, bizType, title = "", icon = "", owner = "", draft = "";
    public int type, unreadCount;
    public Map<String, String> ext;
    public List<AIMGroupMember> members = new ArrayList<>();
    public AIMMessage lastMsg;
    public long modifyTime;
    /** Everyone who ever belonged to it: they keep it in their lists after leaving. */
    final Set<String> seen = new HashSet<>();

    public AIMGroupMember Member(String uid) {
        for (AIMGroupMember m : members) {
            if (m.uid.equals(uid)) {
                return m;
            }
        }
        return null;
    }

    void add(String uid, String nick, int role) {
        members.add(new AIMGroupMember(cid, uid, nick, role));
        seen.add(uid);
    }

    @Override
    public AIMConversation clone() {
        try {
            return (AIMConversation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
