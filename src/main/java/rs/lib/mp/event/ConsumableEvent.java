package rs.lib.mp.event;

/**
 * An event that a listener may mark as consumed, so that later handling is skipped.
 */
public class ConsumableEvent extends Event {
    /**
     * Set by a listener. Signal.dispatch itself never checks it, so later listeners still run.
     */
    public boolean consumed;

    public ConsumableEvent() {
        this("consumable");
    }

    public ConsumableEvent(String type) {
        super(type);
    }
}
