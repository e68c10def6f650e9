/*
 * Groups tasks that are already running into one. add registers a once-listener on each task's
 * finish signal, and that listener sweeps out every finished task. When the list empties, the
 * queue's own onFinishSignal fires and the watcher stops. The watcher is a one-shot timer,
 * restarted when the first task joins an empty queue, so it times each busy period and not the
 * queue's whole lifetime.
 */
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.ConsumableEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Timer;

/**
 * Tracks running tasks: it runs while one of them has not finished and dispatches onFinishSignal
 * when the last one finishes. With a watcher, a run that lasts longer than WATCHER_TIMEOUT_MS is
 * reported on onTimeoutSignal.
 */
public class TaskQueue extends Task {
    public static final long WATCHER_TIMEOUT_MS = 20000L;
    public final Signal<Event> onTimeoutSignal = new Signal<>();
    private final List<Task> tasks = new ArrayList<>();
    private Timer watcher;

    /**
     * Sweeps all finished tasks rather than only the sender, because the event carries no task.
     */
    private final EventListener<Event> onTaskFinish = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            for (Task task : new ArrayList<>(tasks)) {
                if (task.isFinished()) remove(task);
            }
        }
    };

    public void setWatcher(boolean enabled) {
        if (!enabled) {
            if (this.watcher != null) this.watcher.stop();
            this.watcher = null;
            return;
        }
        // A repeat count of 1 makes the timer tick once, 20 s after start, and then go inactive.
        this.watcher = new Timer(WATCHER_TIMEOUT_MS, 1);
        EventListener<ConsumableEvent> onTick = e -> this.onTimeoutSignal.dispatch(new Event("timeout"));
        this.watcher.onTick.add(onTick);
    }

    public void add(Task task) {
        // Requires a started task. isRunning is the task's own, so a task that has already
        // finished is rejected too.
        if (!task.isRunning()) throw new IllegalStateException("Task is not running: " + task);
        if (this.tasks.isEmpty() && this.watcher != null) {
            this.watcher.reset();
            this.watcher.start();
        }
        this.tasks.add(task);
        task.onFinishSignal.once(this.onTaskFinish);
    }

    private void remove(Task task) {
        this.tasks.remove(task);
        // Only the removal that empties the list ends the busy period, so the finish signal can
        // fire again for a later batch.
        if (!this.tasks.isEmpty()) return;
        if (this.watcher != null) this.watcher.stop();
        this.onFinishSignal.dispatch(new Event("finish"));
    }

    @Override
    public boolean isRunning() {
        // Running means at least one tracked task, whatever the base start and finish flags say.
        return !this.tasks.isEmpty();
    }

    @Override
    public String toString() {
        return "TaskQueue" + this.tasks;
    }
}
