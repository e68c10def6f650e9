package rs.lib.mp.event;

/**
 * Tells listeners that a model changed; delta holds what changed, or null.
 */
public class DeltaEvent extends Event {
    public final Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
