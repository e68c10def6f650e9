/*
 * Races a wrapped task against a timer. When the inner task finishes while this task runs, its
 * error, cancel or success is copied onto this task and the timer is stopped. A finishing timeout
 * removes the finish listener first, so the inner task cannot finish this one a second time.
 */
package app.core.task;

import rs.lib.mp.event.ConsumableEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.Timer;

/**
 * Waits for a task: finishes as it finishes, with its result. When timeoutMs pass first it
 * dispatches onTimeoutSignal and, with finishOnTimeout, finishes.
 */
public class TimeoutTask extends Task {
    public final Signal<Object> onTimeoutSignal = new Signal<>();
    public boolean finishOnTimeout;
    private final Task task;
    private final Timer timer;

    private final EventListener<Event> onTaskFinish = e -> this.finishWithTask();
    private final EventListener<ConsumableEvent> onTick = e -> this.onTimeout();

    public TimeoutTask(long timeoutMs, Task task) {
        this.task = task;
        this.timer = new Timer(timeoutMs, 1);
        this.timer.onTick.add(this.onTick);
    }

    @Override
    protected void doStart() {
        // An inner task that has already finished is copied at once, without waiting on its signal
        // or starting the timer.
        if (this.task.isFinished()) {
            this.finishWithTask();
            return;
        }
        this.task.onFinishSignal.once(this.onTaskFinish);
        this.timer.start();
    }

    private void finishWithTask() {
        this.timer.stop();
        // Error is checked before cancel, so an inner task with both set ends this one with the
        // error.
        if (this.task.getError() != null) {
            this.errorFinish(this.task.getError());
        } else if (this.task.isCancelled()) {
            this.cancel();
        } else {
            this.done();
        }
    }

    private void onTimeout() {
        // Ignores a tick that arrives after this task has already finished, for example through an
        // outside cancel.
        if (!this.isRunning()) return;
        this.onTimeoutSignal.dispatch(null);
        // Without finishOnTimeout only the signal goes out, and this task keeps waiting for the
        // inner one.
        if (this.finishOnTimeout) {
            this.task.onFinishSignal.remove(this.onTaskFinish);
            this.done();
        }
    }
}
