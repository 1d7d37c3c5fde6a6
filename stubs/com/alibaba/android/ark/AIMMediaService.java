/* Part of the stand-in for the IM SDK (no registry serves it): the media server, a folder of uploaded files that file: URLs read. */
package com.alibaba.android.ark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.DoubleConsumer;

public class AIMMediaService {
    /** The URL without its query, the part that changes with every upload. */
    public String GetUrlConstantPart(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    /** Copies a local file into the media folder, telling the share done; returns its URL. */
    String Upload(String path, DoubleConsumer progress) throws IOException {
        File src = new File(path);
        AIMManager.mediaDir.mkdirs();
        File dst = new File(AIMManager.mediaDir, ++AIMManager.medias + "-" + src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                progress.accept((double) done / src.length());
            }
        }
        return dst.toURI() + "?t=" + AIMManager.now();
    }
}
