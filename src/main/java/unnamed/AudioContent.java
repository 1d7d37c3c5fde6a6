package unnamed;

/** A voice message: localPath and duration. */
public class AudioContent extends MessageContent {
}
