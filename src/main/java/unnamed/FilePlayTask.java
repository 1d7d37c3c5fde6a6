/*
 * Plays a WAV file by reading it whole, checking its 44-byte header and streaming the samples into
 * an AudioTrack in chunks of at most 4096 bytes. The task's volume and stopped flag are read
 * throughout, and started() is called once the track begins playing. After writing, it waits for
 * the device to play out the data, then returns the milliseconds actually played.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays a 16-bit PCM WAV file through AudioTrack.
 */
public class FilePlayTask extends PlayTask {
    private final String mPath;

    public FilePlayTask(short ownerId, String path) {
        super(ownerId);
        mPath = path;
    }

    @Override
    int play() throws Exception {
        return play(this, mPath);
    }

    /** Plays path at task's volume until done or task is stopped; returns the played ms. */
    static int play(PlayTask task, String path) throws Exception {
        byte[] data = Files.readAllBytes(Paths.get(path));
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Decodes the first 40 bytes as one char per byte, so header offsets match string indices.
        String header = new String(data, 0, Math.min(data.length, 40), "ISO-8859-1");
        // Checks the standard WAV layout: RIFF at 0, WAVEfmt at 8, format 1 (PCM) at 20, 16 bits
        // per sample at 34 and the data chunk at 36; samples start at 44.
        if (data.length < 44 || !header.startsWith("RIFF") || !header.startsWith("WAVEfmt ", 8)
                || b.getShort(20) != 1 || b.getShort(34) != 16 || !header.startsWith("data", 36)) {
            throw new IOException("not a 16-bit PCM WAV file: " + path);
        }
        int channels = b.getShort(22);
        int rate = b.getInt(24);
        // Clips the declared data size to the bytes present: a declared 1000 in a 600-byte file
        // gives end 600.
        int end = 44 + Math.min(b.getInt(40), data.length - 44);
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(4096, AudioTrack.getMinBufferSize(rate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
        try {
            track.setVolume((float) task.volume);
            track.play();
            task.started();
            int off = 44;
            // Stopping the task ends writing after the current chunk.
            while (off < end && !task.stopped) {
                int n = track.write(data, off, Math.min(4096, end - off));
                if (n < 0) {
                    throw new IOException("audio write error " + n);
                }
                off += n;
            }
            // Each frame holds 2 bytes per channel: 88200 stereo bytes are 22050 frames, which is
            // 500 ms at 44100 Hz.
            int frames = (off - 44) / (2 * channels);
            if (!task.stopped) {
                // let the device play out what it holds
                track.stop();
                // Waits at most the data's duration plus one second for the playback head to reach
                // the last frame.
                long deadline = System.currentTimeMillis() + frames * 1000L / rate + 1000;
                while (!task.stopped && track.getPlaybackHeadPosition() < frames
                        && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                }
            }
            // Reports the played time from the frames the head passed, capped at the frames
            // written.
            return (int) (Math.min(frames, track.getPlaybackHeadPosition()) * 1000L / rate);
        } finally {
            track.release();
        }
    }
}
