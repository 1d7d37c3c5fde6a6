/* Part of the stand-in for the IM SDK (no registry serves it): the result of an operation. */
package com.alibaba.android.ark;

public interface AIMCallback<T> {
    void OnSuccess(T result);

    void OnFailure(AIMError error);
}
