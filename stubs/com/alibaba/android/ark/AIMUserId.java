/* Part of the stand-in for the IM SDK (no registry serves it): a user's id. */
package com.alibaba.android.ark;

public class AIMUserId {
    public final String uid;

    public AIMUserId(String uid) {
        this.uid = uid;
    }
}
