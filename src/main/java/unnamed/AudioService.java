/*
 * Keeps running record and play tasks in two concurrent maps by task id while each runs on the
 * cached pool, and removes each task when its run returns. Ids come from one counter shared by
 * both kinds. Record tasks are stopped through stop(boolean), and play tasks by setting their
 * stopped field.
 */
package unnamed;

import android.app.ActivityThread;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs record and play tasks, each on a thread of one executor, and stops them by id or owner.
 * Only AudioServiceHolder creates it.
 */
public class AudioService {
    /**
     * The counter is static and atomic, so ids stay unique across threads and across both task
     * kinds, starting at 1.
     */
    private static final AtomicLong sNextId = new AtomicLong(1);

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<Long, RecordTask> mRecords = new ConcurrentHashMap<>();
    private final Map<Long, PlayTask> mPlays = new ConcurrentHashMap<>();

    AudioService() {
    }

    static long nextTaskId() {
        return sNextId.getAndIncrement();
    }

    static Context context() {
        // Uses ActivityThread to get the application without a passed Context.
        return ActivityThread.currentApplication();
    }

    public long startTask(final RecordTask task) {
        // The task is put in the map before it is queued, so a stop call made right after
        // startTask finds it.
        mRecords.put(task.getTaskId(), task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                mRecords.remove(task.getTaskId());
            }
        });
        return task.getTaskId();
    }

    public long startTask(final PlayTask task) {
        mPlays.put(task.getTaskId(), task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                mPlays.remove(task.getTaskId());
            }
        });
        return task.getTaskId();
    }

    /**
     * An id that is unknown or already finished is ignored.
     */
    public void stopRecord(long taskId) {
        RecordTask task = mRecords.get(taskId);
        if (task != null) {
            task.stop(false);
        }
    }

    public void cancelRecord(long taskId) {
        RecordTask task = mRecords.get(taskId);
        if (task != null) {
            task.stop(true);
        }
    }

    public void stopPlayWithTaskId(long taskId) {
        PlayTask task = mPlays.get(taskId);
        if (task != null) {
            task.stopped = true;
        }
    }

    public void stopPlayByOwner(short ownerId) {
        for (PlayTask task : mPlays.values()) {
            // ownerId is compared as a short, and every matching play task is flagged, not just
            // the first.
            if (task.ownerId == ownerId) {
                task.stopped = true;
            }
        }
    }

    public void stopAll() {
        for (PlayTask task : mPlays.values()) {
            task.stopped = true;
        }
    }
}
