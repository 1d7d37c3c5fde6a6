package unnamed;

/** An image message: localPath, mimeType, width, height, compressType. */
public class ImageContent extends MessageContent {
}
