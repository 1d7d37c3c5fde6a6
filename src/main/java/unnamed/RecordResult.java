/*
 * An immutable result that a RecordTask hands to onFinish: the WAV path, the recorded length in ms
 * derived from the sample count, and a stop reason, which is one of the two constants below.
 */
package unnamed;

/**
 * A finished recording: its file, its length in ms and why it stopped.
 */
public class RecordResult {
    public static final int STOP_BY_CALLER = 0;
    public static final int STOP_BY_MAX_DURATION = 1;

    private final String localPath;
    private final long duration;
    private final int stopReason;

    public RecordResult(String localPath, long duration, int stopReason) {
        this.localPath = localPath;
        this.duration = duration;
        this.stopReason = stopReason;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getDuration() {
        return duration;
    }

    public int getStopReason() {
        return stopReason;
    }
}
