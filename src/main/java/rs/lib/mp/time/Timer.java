/*
 * Schedules its tick on the main Looper with postDelayed, and each run reposts itself until the
 * repeat count is reached, then clears active. start ignores a second call while active, and stop
 * removes the pending run. reset also zeroes the count, so a one-shot timer that has finished can
 * run again.
 */
package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.event.ConsumableEvent;
import rs.lib.mp.event.Signal;

/**
 * Ticks every delayMs on the main thread, repeatCount times (0 for no end).
 */
public class Timer {
    public final Signal<ConsumableEvent> onTick = new Signal<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMs;
    private final int repeatCount;
    private int tickCount;
    private boolean active;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count is checked and the next run posted before dispatch, so a listener that
            // calls stop or reset still cancels the following tick. With repeatCount 1, the first
            // tick sets active to false and posts nothing.
            tickCount++;
            if (repeatCount != 0 && tickCount >= repeatCount) {
                active = false;
            } else {
                handler.postDelayed(this, delayMs);
            }
            onTick.dispatch(new ConsumableEvent("tick"));
        }
    };

    public Timer(long delayMs, int repeatCount) {
        this.delayMs = delayMs;
        this.repeatCount = repeatCount;
    }

    public void start() {
        // tickCount is not cleared here. Restarting a timer that reached its count without a reset
        // ticks once more and stops: with repeatCount 1, tickCount goes to 2 and active goes
        // false.
        if (this.active) return;
        this.active = true;
        this.handler.postDelayed(this.tick, this.delayMs);
    }

    public void stop() {
        this.active = false;
        this.handler.removeCallbacks(this.tick);
    }

    /**
     * Stops the timer and counts its ticks from zero again.
     */
    public void reset() {
        this.stop();
        this.tickCount = 0;
    }

    public boolean isActive() {
        return this.active;
    }
}
