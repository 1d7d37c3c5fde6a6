/*
 * Integer codes for kinds of message content, from 1 for text to 5 for custom.
 */
package unnamed;

/** The types of message content. */
public class ContentType {
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_AUDIO = 3;
    public static final int CONTENT_TYPE_GEO = 4;
    public static final int CONTENT_TYPE_CUSTOM = 5;
}
