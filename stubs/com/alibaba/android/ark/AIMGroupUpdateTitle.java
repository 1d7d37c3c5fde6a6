/* Part of the stand-in for the IM SDK (no registry serves it): a new group title. */
package com.alibaba.android.ark;

public class AIMGroupUpdateTitle {
    public final String nick, cid, title;

    public AIMGroupUpdateTitle(String nick, String cid, String title) {
        this.nick = nick;
        this.cid = cid;
        this.title = title;
    }
}
