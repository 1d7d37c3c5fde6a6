package unnamed;

/**
 * Events of a play task, called on the service's thread. onFinish gets the played length in ms.
 */
public interface PlayListener {
    void onStart();

    void onFinish(int duration);

    void onError(AudioError error);
}
