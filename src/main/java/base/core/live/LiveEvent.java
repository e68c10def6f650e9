package base.core.live;

import rs.lib.mp.event.SingleEvent;

/**
 * An event for the UI: post, subscribe and dispose as SingleEvent does.
 */
public class LiveEvent<T> extends SingleEvent<T> {
    /**
     * Adds nothing to SingleEvent. The type marks its use for UI events.
     */
    public LiveEvent() {
    }
}
