package rs.lib.mp.task;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A piece of work that is started once and finishes once: done, with an error, or cancelled.
 * Subclasses do their work in doStart and finish it with done or errorFinish.
 */
public class Task {
    public final Signal<Event> onFinishSignal = new Signal<>();
    private String name;
    private ThreadController threadController;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private RsError error;

    public void start() {
        // A task runs once. Starting a running or finished task throws.
        if (this.running || this.finished) throw new IllegalStateException("Task already started: " + this);
        // Taken from the starting thread. This throws on a thread without a Looper.
        this.threadController = ThreadController.current();
        this.running = true;
        // running is set first, so doStart may finish the task before start returns.
        this.doStart();
    }

    protected void doStart() {
    }

    public void done() {
        // Does nothing on a task that isn't running.
        this.finish();
    }

    public void errorFinish(RsError error) {
        // The error is kept only when the task is running.
        if (!this.running) return;
        this.error = error;
        this.finish();
    }

    /**
     * Finishes a running task as cancelled; a task that has not started stays startable.
     */
    public void cancel() {
        if (!this.running) return;
        this.cancelled = true;
        this.finish();
    }

    private void finish() {
        // onFinishSignal fires at most once per task, whichever of done, errorFinish or cancel
        // comes first.
        if (!this.running) return;
        this.running = false;
        this.finished = true;
        this.onFinishSignal.dispatch(new Event("finish"));
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isSuccess() {
        // False while running, after cancel, and after an error.
        return this.finished && !this.cancelled && this.error == null;
    }

    public RsError getError() {
        return this.error;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ThreadController getThreadController() {
        return this.threadController;
    }

    @Override
    public String toString() {
        return this.name != null ? this.name : super.toString();
    }
}
