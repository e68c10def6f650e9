package base.core.live;

import rs.lib.mp.event.SingleEvent;

/**
 * A value that posts each new value to its subscribers when set.
 */
public class LiveProperty<T> extends SingleEvent<T> {
    private T value;

    public LiveProperty(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        // Posts on every set, even for an unchanged value. The constructor's value is never
        // posted.
        this.value = value;
        this.post(value);
    }
}
