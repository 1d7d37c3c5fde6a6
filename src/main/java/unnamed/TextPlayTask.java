/*
 * Speaks text with a new TextToSpeech engine on each call. Two latches turn the engine's
 * asynchronous callbacks into a blocking call: one waits for engine init and one for the end of
 * the utterance. The static play serves both single text tasks and group tasks, so it reads volume
 * and the stop flag from the task passed in and reports the start through it. The finally block
 * shuts the engine down whether the call returns or throws.
 */
package unnamed;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Speaks a text through the platform's TextToSpeech engine.
 */
public class TextPlayTask extends PlayTask {
    private final String mText;

    public TextPlayTask(short ownerId, String text) {
        super(ownerId);
        mText = text;
    }

    @Override
    int play() throws Exception {
        return play(this, mText);
    }

    /** Speaks text at task's volume until done or task is stopped; returns the spoken ms. */
    static int play(PlayTask task, String text) throws Exception {
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // Holds the init status, which onError later overwrites with ERROR. It is a one-element
        // array so the anonymous listeners can write to it.
        final int[] status = {TextToSpeech.ERROR};
        TextToSpeech tts = new TextToSpeech(AudioService.context(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int s) {
                status[0] = s;
                ready.countDown();
            }
        });
        try {
            // The engine gets 5 seconds to initialise. A timeout and a non-success status both
            // fail the task.
            if (!ready.await(5, TimeUnit.SECONDS) || status[0] != TextToSpeech.SUCCESS) {
                throw new IOException("text to speech engine not ready");
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                }

                @Override
                public void onDone(String id) {
                    done.countDown();
                }

                @Override
                public void onError(String id) {
                    status[0] = TextToSpeech.ERROR;
                    done.countDown();
                }
            });
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, (float) task.volume);
            long start = System.currentTimeMillis();
            // QUEUE_FLUSH drops anything still queued on this engine. One engine speaks one text
            // here, so a fixed utterance id is enough.
            if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "play") != TextToSpeech.SUCCESS) {
                throw new IOException("speak failed");
            }
            task.started();
            // Polls every 10 ms so a stop is seen without waiting for the text to end. After a
            // stop the status still holds the init success, so the call returns normally with the
            // time spoken so far.
            while (!done.await(10, TimeUnit.MILLISECONDS) && !task.stopped) {
                // wait for the end of the text or a stop
            }
            if (status[0] != TextToSpeech.SUCCESS) {
                throw new IOException("speak failed");
            }
            // Wall-clock time from speak to the end, including any engine delay before sound.
            return (int) (System.currentTimeMillis() - start);
        } finally {
            tts.shutdown();
        }
    }
}
