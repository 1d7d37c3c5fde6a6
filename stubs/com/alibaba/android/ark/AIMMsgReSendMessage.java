/* Part of the stand-in for the IM SDK (no registry serves it): a failed message to send again. */
package com.alibaba.android.ark;

public class AIMMsgReSendMessage {
    public final String cid, localid;
    public final Object userData;

    public AIMMsgReSendMessage(String cid, String localid, Object userData) {
        this.cid = cid;
        this.localid = localid;
        this.userData = userData;
    }
}
