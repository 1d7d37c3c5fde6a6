/* Part of the stand-in for the IM SDK (no registry serves it): why an operation failed. */
package com.alibaba.android.ark;

public class AIMError {
    public final int code;
    public final String reason;

    public AIMError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
