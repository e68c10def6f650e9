package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.Dispatch;
import rs.lib.mp.ThreadRunnable;

/**
 * Runs work on one thread: posted work runs later on that thread, through its Looper.
 */
public class ThreadController {
    private final Handler handler;
    /**
     * With the no-argument constructor, subclasses set thread and handle posting themselves, as
     * handler stays null.
     */
    protected Thread thread;

    public ThreadController(Looper looper) {
        this.handler = new Handler(looper);
        this.thread = looper.getThread();
    }

    protected ThreadController() {
        this.handler = null;
    }

    /**
     * The controller of the calling thread: the main one on the main thread, else one over the
     * thread's Looper.
     */
    public static ThreadController current() {
        // Throws on a thread without a Looper, such as a plain worker thread.
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("No thread controller for " + Thread.currentThread());
        if (looper == Looper.getMainLooper() && Dispatch.threadController != null) return Dispatch.threadController;
        // Off the main thread, each call makes a new controller, so two calls never return the
        // same object.
        return new ThreadController(looper);
    }

    public void post(ThreadRunnable runnable) {
        // Runs after the thread's current work, even when called from that thread.
        this.handler.post(runnable::run);
    }

    public void postLater(ThreadRunnable runnable) {
        // Same as post.
        this.post(runnable);
    }

    public boolean isThread() {
        return Thread.currentThread() == this.thread;
    }

    public void checkThread() {
        if (!this.isThread()) {
            throw new IllegalStateException("Wrong thread: " + Thread.currentThread().getName() + ", expected " + this.thread);
        }
    }
}
