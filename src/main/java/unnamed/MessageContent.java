package unnamed;

import com.alibaba.android.ark.AIMMsgContent;

/** The content of a message the app sends, typed by a ContentType. */
public class MessageContent extends AIMMsgContent {
    public void setContentType(int type) {
        contentType = type;
    }
}
