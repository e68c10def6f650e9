/*
 * Turns a horizontal drag into a decaying fling. The touch methods feed a VelocityTracker, and
 * touchUp stores its x velocity in pixels per ms. fling then posts step to the GL thread
 * controller captured at touchDown. Each step moves by velocity times elapsed ms, decays the
 * velocity and reposts itself until the velocity falls under MIN_VELOCITY. touchDown must come
 * first, since fling does nothing without a controller. stop only clears the flag, so a step
 * already posted returns without dispatching.
 */
package rs.lib.ui;

import android.os.SystemClock;
import android.view.VelocityTracker;

import rs.lib.gl.GlThreadController;
import rs.lib.mp.ThreadRunnable;
import rs.lib.mp.event.ConsumableEvent;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.TouchEvent;

/**
 * Tracks the horizontal velocity of a drag; fling keeps stepping with that velocity, decaying,
 * on the stage's GL thread, one InertiaEvent per frame on stepEvent until it stops.
 */
public class InertiaScrollHelper {
    /** The share of the velocity kept after each ms. */
    private static final double DECAY = 0.995;
    /** Pixels per ms under which a fling stops. */
    private static final float MIN_VELOCITY = 0.05f;

    public final Signal<ConsumableEvent> stepEvent = new Signal<>();
    private VelocityTracker tracker;
    private GlThreadController threadController;
    private float velocity;
    private long lastStepTime;
    private boolean flinging;
    /**
     * Keeps a second step from being posted while one is pending, so a repeated fling call keeps a
     * single chain of steps.
     */
    private boolean stepPosted;
    private final ThreadRunnable stepRunnable = this::step;

    public void touchDown(TouchEvent e) {
        // A new touch halts any fling in progress.
        this.stop();
        // touches are handled in the GL thread's frame work
        this.threadController = GlThreadController.current();
        if (this.tracker == null) this.tracker = VelocityTracker.obtain();
        this.tracker.clear();
        this.tracker.addMovement(e.nativeEvent);
        this.velocity = 0;
    }

    public void touchMove(TouchEvent e) {
        if (this.tracker == null) return;
        this.tracker.addMovement(e.nativeEvent);
    }

    public void touchUp(TouchEvent e) {
        if (this.tracker == null) return;
        this.tracker.addMovement(e.nativeEvent);
        // Units of 1 give the velocity in pixels per millisecond, matching the step's elapsed time
        // in ms.
        this.tracker.computeCurrentVelocity(1);
        this.velocity = this.tracker.getXVelocity();
    }

    public void touchCancel(TouchEvent e) {
        this.velocity = 0;
        if (this.tracker != null) this.tracker.clear();
    }

    public void fling() {
        // A drag slower than 0.05 px/ms, or one without a touchDown yet, starts no fling.
        if (Math.abs(this.velocity) < MIN_VELOCITY || this.threadController == null) return;
        this.flinging = true;
        this.lastStepTime = SystemClock.uptimeMillis();
        if (!this.stepPosted) {
            this.stepPosted = true;
            this.threadController.postLater(this.stepRunnable);
        }
    }

    private void step() {
        this.stepPosted = false;
        if (!this.flinging) return;
        long now = SystemClock.uptimeMillis();
        long dt = now - this.lastStepTime;
        this.lastStepTime = now;
        float step = this.velocity * dt;
        // Decay follows elapsed time, not frames. At 2 px/ms and a 16 ms gap, the step moves 32 px
        // and the velocity falls to 2 * 0.995^16, about 1.85 px/ms.
        this.velocity *= (float) Math.pow(DECAY, dt);
        if (Math.abs(this.velocity) < MIN_VELOCITY) {
            this.flinging = false;
        } else {
            this.stepPosted = true;
            this.threadController.postLater(this.stepRunnable);
        }
        // The last step is dispatched even when the fling ends on it. A zero dt, from two steps in
        // the same ms, moves nothing and is skipped.
        if (step != 0) this.stepEvent.dispatch(new InertiaEvent(step));
    }

    public void stop() {
        this.flinging = false;
    }

    public void dispose() {
        this.stop();
        // The tracker goes back to the platform pool, and the next touchDown obtains a new one.
        if (this.tracker != null) {
            this.tracker.recycle();
            this.tracker = null;
        }
    }

    public static class InertiaEvent extends ConsumableEvent {
        /** Horizontal pixels of this step. */
        public final float step;

        public InertiaEvent(float step) {
            super("inertia");
            this.step = step;
        }
    }
}
