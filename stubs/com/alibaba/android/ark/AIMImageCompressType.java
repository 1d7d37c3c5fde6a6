/* Part of the stand-in for the IM SDK (no registry serves it): how an image is sent. */
package com.alibaba.android.ark;

public enum AIMImageCompressType {
    UNKNOWN(-1), COMPRESS(0), ORIGINAL(1);

    public final int value;

    AIMImageCompressType(int value) {
        this.value = value;
    }
}
