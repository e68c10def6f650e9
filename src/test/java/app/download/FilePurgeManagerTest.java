/*
 * Tests the shared FilePurgeManager instance on Robolectric's main looper clock. A purge task
 * waits while a file task added to the manager's queue is still running, and a newer purge task
 * replaces one that has not started. Both the purge wait and the queue watcher report their own
 * timeouts. Each test finishes its tasks because the instance outlives the test.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.task.TimeoutTask;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskQueue;

@RunWith(RobolectricTestRunner.class)
public class FilePurgeManagerTest {
    /**
     * Counts doStart calls, so the test can see whether and how often the manager started it.
     */
    private static class Purge extends Task {
        int starts;

        @Override
        protected void doStart() {
            this.starts++;
        }
    }

    @Test
    public void purgeWaitsForRunningFileTasks() {
        FilePurgeManager manager = FilePurgeManager.getInstance();
        Task fileTask = new Task();
        // The task is started before it is added, so the queue holds a running task and the purge
        // must wait.
        fileTask.start();
        manager.addTask(fileTask);

        // a second purge task set while the queue runs replaces the first, which never starts
        Purge replaced = new Purge();
        manager.setPurgeTask(replaced);
        Purge purge = new Purge();
        manager.setPurgeTask(purge);
        assertEquals(0, purge.starts);

        // Once the only file task is done, the latest purge task starts exactly once while the
        // queue is idle.
        fileTask.done();
        assertEquals(0, replaced.starts);
        assertEquals(1, purge.starts);
        assertTrue(purge.isRunning());
        assertFalse(manager.getTaskQueue().isRunning());
        purge.done();
        // Finishing the purge empties the manager's purge slot.
        assertEquals(null, manager.getPurgeTask());
    }

    @Test
    public void purgeAndFileTasksReportTimeouts() {
        FilePurgeManager manager = FilePurgeManager.getInstance();
        Task fileTask = new Task();
        fileTask.start();
        manager.addTask(fileTask);
        List<Event> queueTimeouts = new ArrayList<>();
        EventListener<Event> onQueueTimeout = queueTimeouts::add;
        manager.getTaskQueue().onTimeoutSignal.add(onQueueTimeout);

        Purge purge = new Purge();
        manager.setPurgeTask(purge);
        TimeoutTask wait = manager.createPurgeTask();
        List<Object> timeouts = new ArrayList<>();
        EventListener<Object> onTimeout = timeouts::add;
        wait.onTimeoutSignal.add(onTimeout);
        wait.start();

        // Idling 5001 ms of looper time passes the wait's timeout; it reports once and still ends
        // in success, while the queue watcher has not fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertEquals(1, timeouts.size());
        assertTrue(wait.isSuccess());
        assertTrue(queueTimeouts.isEmpty());

        // Only after WATCHER_TIMEOUT_MS more does the still-running file task raise a queue
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaskQueue.WATCHER_TIMEOUT_MS));
        assertEquals(1, queueTimeouts.size());
        // The listener is removed and both tasks are finished so the shared manager is left idle.
        manager.getTaskQueue().onTimeoutSignal.remove(onQueueTimeout);
        fileTask.done();
        purge.done();
    }
}
