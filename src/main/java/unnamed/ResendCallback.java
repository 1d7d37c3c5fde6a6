/*
 * Adapts the SDK's callback for a sent message to the module's SendCallback. It wraps the sent
 * AIMMessage as a Message and an AIMError as an ImError.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;

/** Hands a message the SDK sent to a SendCallback. */
public class ResendCallback implements AIMCallback<AIMMessage> {
    private final SendCallback mCallback;

    public ResendCallback(SendCallback callback) {
        mCallback = callback;
    }

    @Override
    public void OnSuccess(AIMMessage message) {
        mCallback.onSuccess(new Message(message));
    }

    @Override
    public void OnFailure(AIMError error) {
        mCallback.onFailure(new ImError(error));
    }
}
