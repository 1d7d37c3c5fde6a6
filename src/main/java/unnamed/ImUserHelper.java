/*
 * Keeps the signed-in user id, which login sets and logout clears.
 */
package unnamed;

import com.alibaba.android.ark.AIMUserId;

/** The signed-in user. */
public class ImUserHelper {
    public static AIMUserId currentUserId;

    public static String getCurrentUid() {
        // Null while no one is signed in.
        return currentUserId == null ? null : currentUserId.uid;
    }

    public static AIMUserId toUserId(String uid) {
        return new AIMUserId(uid);
    }
}
