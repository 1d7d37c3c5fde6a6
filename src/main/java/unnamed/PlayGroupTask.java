package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its items in order (type 1 a file, type 0 a text) as one task: one onStart, one onFinish
 * with the total ms. An item that fails ends the group with onError.
 */
public class PlayGroupTask extends PlayTask {
    public final List<PlayGroupItem> items = new ArrayList<>();

    public PlayGroupTask(short ownerId) {
        super(ownerId);
    }

    @Override
    int play() throws Exception {
        int duration = 0;
        for (PlayGroupItem item : items) {
            if (stopped) {
                break;
            }
            duration += item.type == 1 ? FilePlayTask.play(this, item.value) : TextPlayTask.play(this, item.value);
        }
        return duration;
    }

    public static class PlayGroupItem {
        final int type;
        final String value;

        public PlayGroupItem(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
