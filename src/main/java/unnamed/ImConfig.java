package unnamed;

/** How the IM client is set up. */
public class ImConfig {
    public String appKey, deviceId, appName, longLinkUrl, fileUrl, shortLinkUrl;
}
