/* Part of the stand-in for the IM SDK (no registry serves it): local extension entries for a message. */
package com.alibaba.android.ark;

import java.util.Map;

public class AIMMsgLocalExtensionUpdateInfo {
    public final String cid, localid;
    public final Map<String, String> ext;

    public AIMMsgLocalExtensionUpdateInfo(String cid, String localid, Map<String, String> ext) {
        this.cid = cid;
        this.localid = localid;
        this.ext = ext;
    }
}
