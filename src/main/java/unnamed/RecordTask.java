/*
 * Runs one recording. run checks the format, opens the output file and reads the microphone in
 * chunks until a stop flag or the sample limit ends the loop. It then rewrites the WAV header with
 * the real data size. stop may be called from another thread, and it sets volatile flags that the
 * loop polls between reads. After onStart, a run ends with onError, with onCancel after the file
 * is deleted, or with onFinish.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM into a WAV file, until stopped, cancelled or
 * maxDuration (ms) is reached.
 */
public class RecordTask {
    public static final int ENCODE_PCM = 1;
    public static final int FILE_WAV = 1;
    private static final int RATE = 16000;

    public int encodeType = ENCODE_PCM;
    public int fileType = FILE_WAV;
    /** Default: a file in the app's cache dir. */
    public String filePath;
    public long maxDuration = 60000;

    final short ownerId;
    private final long mTaskId = AudioService.nextTaskId();
    private RecordListener mListener;
    /**
     * -1 means still recording. Any value of 0 or more ends the loop and becomes the RecordResult
     * stop reason.
     */
    private volatile int mStopReason = -1;
    private volatile boolean mCancelled;

    public RecordTask(short ownerId) {
        this.ownerId = ownerId;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setListener(RecordListener listener) {
        mListener = listener;
    }

    /**
     * Only flags the task. The loop notices after its current read returns, up to one 100 ms
     * buffer later. cancel decides only whether the file is kept.
     */
    void stop(boolean cancel) {
        mCancelled = cancel;
        mStopReason = RecordResult.STOP_BY_CALLER;
    }

    void run() {
        if (encodeType != ENCODE_PCM || fileType != FILE_WAV) {
            mListener.onError(new AudioError(AudioError.RECORD_FAILED,
                    "unsupported encodeType/fileType: " + encodeType + "/" + fileType));
            return;
        }
        if (filePath == null) {
            filePath = new File(AudioService.context().getCacheDir(), "record_" + mTaskId + ".wav").getPath();
        }
        AudioRecord record = null;
        long samples = 0;
        // Sample limit: the default 60000 ms × 16000 / 1000 gives 960000 samples, and 200 ms gives
        // 3200.
        long max = maxDuration * RATE / 1000;
        try (RandomAccessFile out = new RandomAccessFile(filePath, "rw")) {
            // Truncates any older file at filePath. The zero-size header reserves the 44 bytes in
            // front of the PCM data.
            out.setLength(0);
            writeHeader(out, 0);
            // 3200 bytes hold 1600 16-bit samples, which is 100 ms of audio per read.
            byte[] buf = new byte[RATE / 5];
            // The device buffer holds at least two reads' worth, or the platform minimum if that
            // is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(buf.length * 2, AudioRecord.getMinBufferSize(
                    RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            record.startRecording();
            mListener.onStart();
            while (mStopReason < 0) {
                if (samples >= max) {
                    mStopReason = RecordResult.STOP_BY_MAX_DURATION;
                    break;
                }
                // Reads at most the bytes still allowed, (max - samples) × 2, so the file stops
                // exactly at maxDuration. For example, 200 ms gives 3200 samples: two full reads,
                // and then the limit check stops the loop.
                int n = record.read(buf, 0, (int) Math.min(buf.length, (max - samples) * 2));
                if (n < 0) {
                    throw new IOException("microphone read error " + n);
                }
                out.write(buf, 0, n);
                // Two bytes per mono 16-bit sample.
                samples += n / 2;
            }
            // The header is rewritten at offset 0 with the real size only when the loop ended
            // without an exception.
            writeHeader(out, samples * 2);
        } catch (Exception e) {
            mListener.onError(new AudioError(AudioError.RECORD_FAILED, e.toString()));
            return;
        } finally {
            if (record != null) {
                // Released whether the run succeeded, failed or was cancelled.
                record.release();
            }
        }
        // The file is complete at this point. Cancelling just deletes it and reports onCancel
        // instead of a result.
        if (mCancelled) {
            new File(filePath).delete();
            mListener.onCancel();
        } else {
            // The length in ms comes from the samples: 3200 × 1000 / 16000 = 200 ms.
            mListener.onFinish(new RecordResult(filePath, samples * 1000 / RATE, mStopReason));
        }
    }

    /** The 44-byte header of a 16 kHz mono 16-bit PCM WAV file. */
    private static void writeHeader(RandomAccessFile out, long dataBytes) throws IOException {
        // Fields in order: the RIFF size (data + 36), a 16-byte fmt chunk, PCM format 1, 1
        // channel, 16000 Hz, byte rate 32000, block align 2, 16 bits, then the data size.
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) dataBytes + 36).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        out.seek(0);
        out.write(b.array());
    }
}
