/* Part of the stand-in for the IM SDK (no registry serves it): a member leaving a group. */
package com.alibaba.android.ark;

public class AIMGroupLeave {
    public final String nick, cid;

    public AIMGroupLeave(String nick, String cid) {
        this.nick = nick;
        this.cid = cid;
    }
}
