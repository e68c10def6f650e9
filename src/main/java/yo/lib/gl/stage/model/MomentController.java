package yo.lib.gl.stage.model;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Live by default, following the clock; setInstantLocalTimeMs pins the moment to a time and
 * goLive returns to the clock. onChange is dispatched on each change.
 */
public class MomentController {
    public final Moment moment = new Moment();
    public final Signal<Event> onChange = new Signal<>();

    public void setInstantLocalTimeMs(long millis) {
        // The moment is pinned before the dispatch, so listeners read the new time.
        this.moment.live = false;
        this.moment.pinnedMillis = millis;
        this.onChange.dispatch(new Event("change"));
    }

    public void goLive() {
        // pinnedMillis is kept, but it is not read while live.
        this.moment.live = true;
        this.onChange.dispatch(new Event("change"));
    }

    public static class Moment {
        private boolean live = true;
        private long pinnedMillis;

        public boolean isLive() {
            return this.live;
        }

        public long getMillis() {
            // Live reads the clock on each call, so two calls can return different values.
            return this.live ? System.currentTimeMillis() : this.pinnedMillis;
        }
    }
}
