/*
 * Robolectric tests of the JS audio module. They drive recording and playback through its JSON
 * string API and read back the events it emits. The shadow microphone and speaker are slowed to
 * real time so that durations and stops can be measured. The test itself answers TTS engine init
 * inside next(). Each event lands in a blocking queue as "<kind> <json>". Sizes are checked as 32
 * bytes per ms plus the 44-byte WAV header.
 */
package com.amap.bundle.audio.ajxmodule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class AjxModuleAudioTest {
    /**
     * Filled from the module's event callback and polled by the test, so it must be safe across
     * threads.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Engines already answered, so each engine's init is sent only once.
     */
    private final List<TextToSpeech> engines = new ArrayList<>();
    private AjxModuleAudio audio;

    @Before
    public void setUp() {
        // 16 kHz mono microphone and speaker, both at real-time pace
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Reading size bytes of 16 kHz 16-bit mono parks for size × 31250 ns. For example,
                // 3200 bytes take 100 ms.
                LockSupport.parkNanos(size * 31250L);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> LockSupport.parkNanos(data.length * 31250L));
        Application app = RuntimeEnvironment.getApplication();
        audio = new AjxModuleAudio(() -> app);
        // Keeps the first two callback arguments, the event kind and its JSON, joined by one
        // space.
        audio.setAudioEventListener(args -> events.add(args[0] + " " + args[1]));
    }

    /** The next event {id, event, result}; meanwhile answers a new TTS engine's init. */
    private JSONObject next() throws Exception {
        // Gives up after 500 rounds of at least 10 ms, about five seconds.
        for (int i = 0; i < 500; i++) {
            String e = events.poll();
            if (e != null) {
                // Drops the kind before the first space and parses the rest as {id, event,
                // result}.
                return new JSONObject(e.substring(e.indexOf(' ') + 1));
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !engines.contains(tts)) {
                engines.add(tts);
                // Answers the new engine's init with success so TextPlayTask's ready latch opens.
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // Lets queued main-looper work run so that callbacks posted there reach the module.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("no event");
    }

    private void expect(String id, String event) throws Exception {
        JSONObject e = next();
        assertEquals(id + " " + event, e.getString("id") + " " + e.getString("event"));
    }

    private JSONObject finish(String id) throws Exception {
        expect(id, "onStart");
        JSONObject e = next();
        assertEquals(id + " onFinish", e.getString("id") + " " + e.getString("event"));
        return e;
    }

    private String record(int ms) throws Exception {
        // Records for at most ms milliseconds and returns the file path from the onFinish result.
        String id = audio.startRecord("{\"maxDuration\":" + ms + "}");
        return finish(id).getJSONObject("result").getString("localPath");
    }

    @Test
    public void listenerReplaced() throws Exception {
        List<Object> old = new ArrayList<>();
        // Only the second listener should receive the events of the recording that follows.
        audio.setAudioEventListener(args -> old.add(args[1]));
        audio.setAudioEventListener(args -> events.add(args[0] + " " + args[1]));
        record(100);
        assertTrue(old.isEmpty());
    }

    @Test
    public void recordAndStop() throws Exception {
        String id = audio.startRecord("{\"ownerId\":1}");
        expect(id, "onStart");
        // About 300 ms of recording. The bounds below allow for the time the stop takes.
        Thread.sleep(300);
        audio.stopRecord(id);
        JSONObject result = next().getJSONObject("result");
        long duration = result.getLong("duration");
        assertEquals(0, result.getInt("stopReason"));
        assertTrue(duration >= 200 && duration < 1000);
        // 32 bytes per ms of 16 kHz 16-bit mono, plus the 44-byte header.
        assertEquals(44 + duration * 32, new File(result.getString("localPath")).length());
    }

    @Test
    public void recordRules() throws Exception {
        String id = audio.startRecord("{\"maxDuration\":200}");
        JSONObject result = finish(id).getJSONObject("result");
        // Stop reason 1 is the max-duration stop. 200 ms is 3200 samples, or 6400 bytes of data.
        assertEquals(1, result.getInt("stopReason"));
        assertEquals(200, result.getInt("duration"));
        assertEquals(44 + 6400, new File(result.getString("localPath")).length());

        String path = File.createTempFile("rec", ".wav").getPath();
        id = audio.startRecord("{\"recordFilePath\":\"" + path + "\"}");
        expect(id, "onStart");
        // Cancelling after onStart deletes the chosen file and reports onCancel instead of
        // onFinish.
        audio.cancelRecord(id);
        expect(id, "onCancel");
        assertFalse(new File(path).exists());

        // An unsupported fileType yields an error event whose result code is 1.
        audio.startRecord("{\"fileType\":2}");
        assertEquals(1, next().getJSONObject("result").getInt("code"));
    }

    @Test
    public void playFile() throws Exception {
        String path = record(300);
        // playType 0 plays a file. A 300 ms recording played at half volume finishes with 300.
        String id = audio.startPlay("{\"playType\":0,\"volume\":0.5,\"playFilePath\":\"" + path + "\"}");
        assertEquals(300, finish(id).getInt("result"));
    }

    @Test
    public void playFileErrors() throws Exception {
        File bad = File.createTempFile("bad", ".wav");
        Files.write(bad.toPath(), "hello".getBytes());
        // A file that is not a WAV still starts a task, which ends with onError code 2.
        String id = audio.startPlay("{\"playType\":0,\"playFilePath\":\"" + bad + "\"}");
        JSONObject e = next();
        assertEquals(id + " onError", e.getString("id") + " " + e.getString("event"));
        assertEquals(2, e.getJSONObject("result").getInt("code"));
        // A missing file is refused at once: startPlay returns an empty id.
        assertEquals("", audio.startPlay("{\"playType\":0,\"playFilePath\":\"/no/such.wav\"}"));
    }

    @Test
    public void playTextNeedsNoFileAndStopsByOwner() throws Exception {
        // playType 1 speaks text and needs no playFilePath.
        String id = audio.startPlay("{\"ownerId\":3,\"playType\":1,\"text\":\"hello\"}");
        assertNotEquals("", id);
        // Waits up to about five seconds for the module to create its engine.
        for (int i = 0; i < 500 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) {
            Thread.sleep(10);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the main looper is left idle, so the text ends only by the owner's stop
        assertEquals("play {\"id\":\"" + id + "\",\"event\":\"onStart\"}", events.poll(2, TimeUnit.SECONDS));
        // Owner ids are passed as strings. The stopped text task still ends with onFinish, not
        // onError.
        audio.stopPlayWithOwnerId("3");
        assertTrue(events.poll(2, TimeUnit.SECONDS).contains("onFinish"));
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void playGroup() throws Exception {
        String path = record(200);
        String id = audio.startPlayGroup("{\"ownerId\":1,\"playType\":0,\"playFilePathArray\":[\""
                + path + "\",\"" + path + "\"]}");
        // The group reports one onStart and one onFinish, with the sum of both 200 ms files.
        assertEquals(400, finish(id).getInt("result"));
        // Each text of a group gets its own engine, so engines holds the engine for "a", then the
        // one for "b".
        finish(audio.startPlayGroup("{\"ownerId\":1,\"playType\":1,\"textArray\":[\"a\",\"b\"]}"));
        assertEquals("b", shadowOf(engines.get(1)).getLastSpokenText());
        assertEquals("a", shadowOf(engines.get(0)).getLastSpokenText());
    }

    @Test
    public void playGroupRejectsBadParams() {
        // Each call breaks one rule: a missing ownerId, an unknown playType, a path array given as
        // a string, or no textArray. Each is refused with an empty id and no event.
        assertEquals("", audio.startPlayGroup("{\"playType\":0,\"playFilePathArray\":[\"a\"]}"));
        assertEquals("", audio.startPlayGroup("{\"ownerId\":1,\"playType\":2,\"textArray\":[\"a\"]}"));
        assertEquals("", audio.startPlayGroup("{\"ownerId\":1,\"playType\":0,\"playFilePathArray\":\"\"}"));
        assertEquals("", audio.startPlayGroup("{\"ownerId\":1,\"playType\":1}"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void stopPlays() throws Exception {
        String play = "{\"ownerId\":7,\"playType\":0,\"playFilePath\":\"" + record(600) + "\"}";
        String id = audio.startPlay(play);
        expect(id, "onStart");
        audio.stopPlayWithTaskId(id);
        // Stopping by task id ends the 600 ms file early, and the shorter time is the result.
        assertTrue(next().getInt("result") < 600);
        id = audio.startPlay(play);
        expect(id, "onStart");
        audio.stopPlayWithOwnerId("7");
        assertTrue(next().getInt("result") < 600);
        audio.startPlay(play);
        audio.startPlay(play);
        // The two plays of owner 7 overlap, so both start before either finishes.
        assertEquals("onStart onStart", next().getString("event") + " " + next().getString("event"));
        audio.stopAllPlay();
        // stopAllPlay ends both, so together they play less than the full 1200 ms.
        assertTrue(next().getInt("result") + next().getInt("result") < 1200);
    }
}
