package rs.lib.gl;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.ThreadRunnable;
import rs.lib.mp.thread.ThreadController;

/**
 * The GL thread's controller: posted work runs at the start of the next frame, and the ticker
 * asks the view for that frame.
 */
public class GlThreadController extends ThreadController {
    public final Ticker ticker;
    private final List<ThreadRunnable> queue = new ArrayList<>();

    public GlThreadController(GLSurfaceView view) {
        this.ticker = new Ticker(view);
    }

    @Override
    public void post(ThreadRunnable runnable) {
        synchronized (this.queue) {
            this.queue.add(runnable);
        }
        this.ticker.invalidate();
    }

    /**
     * Called by the renderer on the GL thread at the start of each frame.
     */
    public void runQueue() {
        this.thread = Thread.currentThread();
        List<ThreadRunnable> work;
        synchronized (this.queue) {
            work = new ArrayList<>(this.queue);
            this.queue.clear();
        }
        for (ThreadRunnable runnable : work) {
            runnable.run();
        }
    }

    public static final class Ticker {
        private final GLSurfaceView view;

        Ticker(GLSurfaceView view) {
            this.view = view;
        }

        public void invalidate() {
            this.view.requestRender();
        }
    }
}
