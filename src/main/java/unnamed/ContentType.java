package unnamed;

/** The types of message content. */
public class ContentType {
    public static final int CONTENT_TYPE_TEXT = 1, CONTENT_TYPE_IMAGE = 2, CONTENT_TYPE_AUDIO = 3,
            CONTENT_TYPE_GEO = 4, CONTENT_TYPE_CUSTOM = 5;
}
