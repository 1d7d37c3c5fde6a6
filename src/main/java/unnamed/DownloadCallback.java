package unnamed;

/** A download's progress and its file. */
public interface DownloadCallback {
    void onSuccess(String filePath);

    void onFailure(ImError error);

    void onProgress(long current, long total);
}
