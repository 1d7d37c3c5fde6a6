package unnamed;

/** Custom data: data and subType. */
public class CustomContent extends MessageContent {
}
