/*
 * Holds one purge task back until the queue of running file tasks is idle, and reports when either
 * the queue or a purge takes too long. addTask accepts only tasks that are already running.
 * setPurgeTask cancels any earlier purge task, then starts the new one at once if the queue is
 * idle, or otherwise on the queue's next finish signal. When the purge finishes, purgeTask is
 * cleared, so createPurgeTask returns null until another task is set.
 */
package app.download;

import app.core.Diagnostics;
import app.core.task.TimeoutTask;

import rs.lib.mp.ErrorReporting;
import rs.lib.mp.Flags;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskQueue;

/**
 * Runs the file purge task once the file task queue is no longer running.
 */
public class FilePurgeManager {
    private static FilePurgeManager instance;
    private Task purgeTask;
    /**
     * Handles the queue's timeout signal: it throws in debug builds, and otherwise reports the
     * error with the queue's state attached as a parameter.
     */
    private final EventListener<Event> timeoutWatcher = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            ErrorReporting.setParam("tasks", taskQueue.toString());
            IllegalStateException error = new IllegalStateException("File tasks timeout");
            if (Flags.debug) {
                throw error;
            } else {
                ErrorReporting.report(error);
            }
        }
    };

    private final EventListener<Event> queueFinishWatcher = new EventListener<Event>() { @Override public void onEvent(Event e) { onQueueFinished(e); }};

    private TaskQueue taskQueue = new TaskQueue();

    public static FilePurgeManager getInstance() {
        if (instance == null) {
            instance = new FilePurgeManager();
        }
        return instance;
    }

    private FilePurgeManager() {
        taskQueue.setWatcher(true);
        taskQueue.onTimeoutSignal.add(timeoutWatcher);
    }

    private void onPurgeFinished(Event e) {
        Diagnostics.log("FilePurgeManager, purge finished");
        purgeTask = null;
    }

    private void onQueueFinished(Event e) {
        // If no purge task is set when the queue finishes, nothing is started.
        if (purgeTask != null) startPurge();
    }

    private void startPurge() {
        Diagnostics.log("FilePurgeManager.purge()");

        // startPurge needs purgeTask to be set and not yet started, so a task that has already run
        // or is running is rejected with an exception rather than started again.
        if(purgeTask.isRunning()) throw new IllegalStateException("purge task running");
        if(purgeTask.isFinished()) throw new IllegalStateException("purge task finished");

        // The listener is attached for a single finish, so purgeTask is cleared exactly when this
        // task ends and a later setPurgeTask starts from a clean state.
        purgeTask.onFinishSignal.once(new EventListener<Event>() { @Override public void onEvent(Event e) { onPurgeFinished(e); }});
        purgeTask.start();
    }

    /**
     * Creates a task that waits for the current purge task, or returns null when no purge is pending.
     * Reports an error when the purge takes longer than 5 seconds.
     */
    public TimeoutTask createPurgeTask() {
        // Reads the singleton's purge task, not this instance's field. The two are the same
        // whenever the instance came from getInstance.
        Task purgeTask = getInstance().getPurgeTask();
        if (purgeTask == null) return null;

        TimeoutTask createTask = new TimeoutTask(5000L, purgeTask);
        createTask.finishOnTimeout = true;

        createTask.onTimeoutSignal.add(new EventListener<Object>() {
            @Override
            public void onEvent(Object e) {
                IllegalStateException error = new IllegalStateException("File purge timeout");
                if(Flags.debug) {
                    throw error;
                } else {
                    ErrorReporting.report(error);
                }
            }
        });
        return createTask;
    }

    public void addTask(Task task) {
        // Only tasks that have already started may join the queue. The queue's running state then
        // decides whether setPurgeTask defers the purge.
        if (!task.isRunning()) {
            ErrorReporting.setParam("task", task.toString());
            throw new IllegalStateException("Task is not running");
        }
        taskQueue.add(task);
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public Task getPurgeTask() {
        return purgeTask;
    }

    public void setPurgeTask(Task task) {
        // Replacing a purge task cancels the old one, so at most one purge task is held at a time.
        if (purgeTask != null) {
            purgeTask.cancel();
        }
        purgeTask = task;

        // With an idle queue the purge starts here at once, and startPurge throws if the task
        // passed in was already started.
        if (!taskQueue.isRunning()) {
            startPurge();
        } else {
            // Purging is deferred while file tasks run, so files in use are not removed. One watcher
            // starts whichever purge task is set last.
            taskQueue.onFinishSignal.remove(queueFinishWatcher);
            taskQueue.onFinishSignal.once(queueFinishWatcher);
        }
    }

}
