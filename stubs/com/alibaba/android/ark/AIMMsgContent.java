/* Part of the stand-in for the IM SDK (no registry serves it): the content of a message; a local file is uploaded to url. */
package com.alibaba.android.ark;

public class AIMMsgContent {
    public int contentType;
    public String text, localPath, imageLocalPath, mimeType, locationName, url;
    public int width, height, subType;
    public long duration;
    public double latitude, longitude;
    public byte[] data;
    public AIMImageCompressType compressType;
}
