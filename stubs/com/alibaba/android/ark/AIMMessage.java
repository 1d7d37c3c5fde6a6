/* Part of the stand-in for the IM SDK (no registry serves it): a message, with a local id at once and a remote id (mid) once sent. */
package com.alibaba.android.ark;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AIMMessage {
    public static final int SENDING = 0, SENT = 1, FAILED = 2;
    public final String cid, localid, sender;
    public final long createdAt;
    public String mid = "";
    public int status = SENDING;
    public boolean recalled;
    public AIMMsgContent content;
    public Map<String, String> extension;
    public final Map<String, String> localExtension = new HashMap<>();
    final Set<String> readers = new HashSet<>();

    AIMMessage(String cid, String localid, String sender, long createdAt) {
        this.cid = cid;
        this.localid = localid;
        this.sender = sender;
        this.createdAt = createdAt;
    }

    public boolean IsRead(String uid) {
        return sender.equals(uid) || readers.contains(uid);
    }
}
