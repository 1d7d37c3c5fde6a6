/*
 * Exception carrying a numeric code, built directly or from an SDK error's code and reason.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;

/** An IM failure with its code. */
public class ImError extends Exception {
    public final int code;

    public ImError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ImError(AIMError error) {
        this(error.code, error.reason);
    }

    @Override
    public String toString() {
        // Prints, for example, as ImError{-4, getConversation fail, you are not login.}.
        return "ImError{" + code + ", " + getMessage() + "}";
    }
}
