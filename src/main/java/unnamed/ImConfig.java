package unnamed;

/** How the IM client is set up. */
public class ImConfig {
    public String appKey;
    public String deviceId;
    public String appName;
    public String longLinkUrl;
    public String fileUrl;
    public String shortLinkUrl;
}
