/* Part of the stand-in for the IM SDK (no registry serves it): a new group icon, a local file. */
package com.alibaba.android.ark;

public class AIMGroupUpdateIcon {
    public final String nick, cid, icon;

    public AIMGroupUpdateIcon(String nick, String cid, String icon) {
        this.nick = nick;
        this.cid = cid;
        this.icon = icon;
    }
}
