package engine.lib.model.weather.data.current;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;

/**
 * The current weather readings: wind speed in m/s and the direction it blows from in degrees. A
 * reading may be NaN when it is unknown. Setting a reading dispatches the signal given.
 */
public class Weather {
    public final Value windSpeed;
    public final Value windDirection;

    /**
     * Both readings dispatch the same signal, so one listener sees either change.
     */
    public Weather(Signal<DeltaEvent> onChange) {
        this.windSpeed = new Value(onChange, 2);
        this.windDirection = new Value(onChange, 0);
    }

    public static final class Value {
        private final Signal<DeltaEvent> onChange;
        private float value;

        Value(Signal<DeltaEvent> onChange, float value) {
            this.onChange = onChange;
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }

        /**
         * Dispatches on every set, including when the value is unchanged or NaN.
         */
        public void setValue(float value) {
            this.value = value;
            this.onChange.dispatch(new DeltaEvent("change", this));
        }
    }
}
