package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMError;

/** Hands an SDK result that carries nothing to a CompletionCallback; tag names it in the log. */
public class TaggedCallback implements AIMCallback<Void> {
    public String tag = getClass().getSimpleName();
    private final CompletionCallback mCallback;

    public TaggedCallback(CompletionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void OnSuccess(Void result) {
        mCallback.onSuccess();
    }

    @Override
    public void OnFailure(AIMError error) {
        ImLogger.log("IMService", tag + " fail: " + error.code + " " + error.reason, "e");
        mCallback.onFailure(new ImError(error));
    }
}
