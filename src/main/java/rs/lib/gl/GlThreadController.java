package rs.lib.gl;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.ThreadRunnable;
import rs.lib.mp.thread.ThreadController;

/**
 * The GL thread's controller: posted work runs at the start of the next frame, and the ticker
 * asks the view for that frame. Work posted from the frame's own work runs at once (postLater
 * waits for the next frame).
 */
public class GlThreadController extends ThreadController {
    private static final ThreadLocal<GlThreadController> CURRENT = new ThreadLocal<>();
    public final Ticker ticker;
    private final List<ThreadRunnable> queue = new ArrayList<>();

    public GlThreadController(GLSurfaceView view) {
        this.ticker = new Ticker(view);
    }

    /**
     * The controller whose frame work is running on the calling thread, or null.
     */
    public static GlThreadController current() {
        return CURRENT.get();
    }

    @Override
    public void post(ThreadRunnable runnable) {
        // Already inside this controller's frame work, so the runnable runs at once instead of
        // waiting a frame.
        if (CURRENT.get() == this) {
            runnable.run();
            return;
        }
        this.postLater(runnable);
    }

    @Override
    public void postLater(ThreadRunnable runnable) {
        // Locked because posts come from any thread while runQueue drains the queue on the GL
        // thread.
        synchronized (this.queue) {
            this.queue.add(runnable);
        }
        // Asks for a frame, so queued work runs even when the view renders only on demand.
        this.ticker.invalidate();
    }

    /**
     * Called by the renderer on the GL thread at the start of each frame.
     */
    public void runQueue() {
        // Records the GL thread on the base controller each frame.
        this.thread = Thread.currentThread();
        List<ThreadRunnable> work;
        synchronized (this.queue) {
            // Copied and cleared under the lock, then run without it. Work queued by postLater
            // during the run waits for the next frame.
            work = new ArrayList<>(this.queue);
            this.queue.clear();
        }
        // Saves the outer controller so a nested runQueue puts it back.
        GlThreadController outer = CURRENT.get();
        CURRENT.set(this);
        // The finally restores the outer controller even when a runnable throws. The rest of that
        // batch is then not run.
        try {
            for (ThreadRunnable runnable : work) {
                runnable.run();
            }
        } finally {
            CURRENT.set(outer);
        }
    }

    public static final class Ticker {
        private final GLSurfaceView view;

        Ticker(GLSurfaceView view) {
            this.view = view;
        }

        public void invalidate() {
            // requestRender may be called from any thread.
            this.view.requestRender();
        }
    }
}
