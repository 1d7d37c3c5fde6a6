package unnamed;

/** A text message: text. */
public class TextContent extends MessageContent {
}
