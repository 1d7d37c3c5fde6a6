package unnamed;

/**
 * Events of a record task, called on the service's thread.
 */
public interface RecordListener {
    void onStart();

    void onFinish(RecordResult recordResult);

    void onError(AudioError error);

    void onCancel();
}
