package unnamed;

/**
 * Holds the one audio service of the app.
 */
public class AudioServiceHolder {
    private static final AudioService sService = new AudioService();

    public static AudioService getService() {
        return sService;
    }
}
