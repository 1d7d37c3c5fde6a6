package unnamed;

/**
 * A play task of an owner, run on the service's thread: onStart once sound starts, then onFinish
 * with the played length in ms, or onError.
 */
public abstract class PlayTask {
    public double volume = 1;

    final short ownerId;
    volatile boolean stopped;
    private final long mTaskId = AudioService.nextTaskId();
    private PlayListener mListener;
    private boolean mStarted;

    PlayTask(short ownerId) {
        this.ownerId = ownerId;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setListener(PlayListener listener) {
        mListener = listener;
    }

    /** Plays until done or stopped and returns the played length in ms. */
    abstract int play() throws Exception;

    /** Sends onStart, the first time only. */
    void started() {
        if (!mStarted) {
            mStarted = true;
            mListener.onStart();
        }
    }

    void run() {
        try {
            mListener.onFinish(play());
        } catch (Exception e) {
            mListener.onError(new AudioError(AudioError.PLAY_FAILED, e.toString()));
        }
    }
}
