/*
 * Eager singleton whose synchronized init runs the SDK's Init at most once.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.ark.AIMManager;

/** Starts the IM SDK once, for this app. */
public class ImSdkInitializer {
    private static final ImSdkInitializer sInstance = new ImSdkInitializer();
    private boolean mDone;

    public static ImSdkInitializer getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (!mDone) {
            AIMManager.Init(context.getPackageName());
            // Set only after Init returns, so an Init that throws is tried again on the next call.
            mDone = true;
        }
    }
}
