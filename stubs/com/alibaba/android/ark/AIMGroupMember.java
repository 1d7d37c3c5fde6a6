/* Part of the stand-in for the IM SDK (no registry serves it): a member of a conversation. */
package com.alibaba.android.ark;

public class AIMGroupMember {
    public static final int OWNER = 1, MEMBER = 2;
    public final String cid, uid, nick;
    public int role;

    public AIMGroupMember(String cid, String uid, String nick, int role) {
        this.cid = cid;
        this.uid = uid;
        this.nick = nick;
        this.role = role;
    }
}
