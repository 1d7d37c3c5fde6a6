/*
 * Downloads voice files into a cache directory and reports to callers on the main thread. One
 * lazily made instance owns the FileCache, a map of running LoadTasks by cache key, and a thread
 * pool. A LoadTask streams the URL to a temporary file, posts progress to every joined callback,
 * renames the file into place, removes itself from the map, then dispatches the path or an error.
 * Callers join a running download through addCallback, which refuses once the task has ended.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Downloads voice files into a cache in the app's cache dir; results reach callers on the main thread. */
public class AudioLoader {
    private static AudioLoader sInstance;

    /**
     * Taken from ImClient when the loader is built.
     */
    public final ImServices services = ImClient.getInstance().services;
    public final FileCache fileCache;
    /** The downloads running, by cache key. */
    public final Map<String, LoadTask> loadingTasks = new HashMap<>();
    public final Executor executor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AudioLoader(File dir) {
        fileCache = new FileCache(dir);
    }

    public static synchronized AudioLoader getInstance() {
        if (sInstance == null) {
            // Files live in "im_audio" under the app's cache dir.
            sInstance = new AudioLoader(new File(ImClient.getInstance().context.getCacheDir(), "im_audio"));
        }
        return sInstance;
    }

    /** Hands the file, or the error if there is one, to the callback on the main thread. */
    public void dispatchResult(final String filePath, final DownloadCallback callback, final ImError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error takes precedence: a non-null error calls onFailure even if a path was
                // also given.
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(filePath);
                }
            }
        });
    }

    /** Files by cache key. */
    public static class FileCache {
        final File dir;

        FileCache(File dir) {
            this.dir = dir;
        }

        /** The file's path, or "" if it is not cached. */
        public String getFilePath(String key) {
            File file = new File(dir, key);
            // A missing file and a directory at that name both count as a miss.
            return file.isFile() ? file.getPath() : "";
        }
    }

    /** One download, which later callers for the same key can join until it ends. */
    public class LoadTask implements Runnable {
        private final Map<String, LoadTask> mTasks;
        private final String mUrl;
        private final String mKey;
        private final List<DownloadCallback> mCallbacks = new ArrayList<>();
        private boolean mDone;

        public LoadTask(Map<String, LoadTask> tasks, String url, String key, DownloadCallback callback) {
            mTasks = tasks;
            mUrl = url;
            mKey = key;
            mCallbacks.add(callback);
        }

        /** Joins the download; false once it has ended. */
        public synchronized boolean addCallback(DownloadCallback callback) {
            // Once mDone is set, the callback is not added, and false tells the caller that the
            // result has already been dispatched or is being dispatched.
            return !mDone && mCallbacks.add(callback);
        }

        /**
         * The list is copied under the lock, so the loops in run can walk it while addCallback
         * adds to the original.
         */
        private synchronized List<DownloadCallback> callbacks() {
            return new ArrayList<>(mCallbacks);
        }

        @Override
        public void run() {
            String path = null;
            ImError error = null;
            try {
                URLConnection connection = new URL(mUrl).openConnection();
                // This is -1 when the server gives no length, and that value reaches onProgress as
                // total.
                final long total = connection.getContentLengthLong();
                // The file is written under a ".tmp" name and renamed only after the stream ends,
                // so getFilePath never finds a partial file under the key.
                File tmp = new File(fileCache.dir, mKey + ".tmp");
                fileCache.dir.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    long current = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        // done is a final copy for the posted Runnable; for example, after two
                        // full 8192-byte reads it is 16384.
                        final long done = current += n;
                        for (final DownloadCallback callback : callbacks()) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(done, total);
                                }
                            });
                        }
                    }
                }
                File file = new File(fileCache.dir, mKey);
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot save " + file);
                }
                path = file.getPath();
            } catch (IOException e) {
                // Any IOException, including a failed rename, becomes code -9 with the URL in the
                // message, and path stays null.
                error = new ImError(-9, "download " + mUrl + " failed: " + e);
            }
            synchronized (mTasks) {
                // The two-argument remove drops the entry only if it still maps to this task.
                mTasks.remove(mKey, this);
            }
            synchronized (this) {
                // mDone is set after the map removal, so a caller that finds this task between the
                // two steps can still join and will be in the final callback list.
                mDone = true;
            }
            for (DownloadCallback callback : callbacks()) {
                dispatchResult(path, callback, error);
            }
        }
    }
}
