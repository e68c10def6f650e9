package yo.lib.gl.stage.model;

import engine.lib.model.weather.data.current.Weather;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;

/**
 * The weather that the stage shows: the cloud cover and the current readings. Setting a value
 * dispatches the stage model's onChange.
 */
public class WeatherModel {
    public final Clouds clouds;
    public final Weather current;

    public WeatherModel(Signal<DeltaEvent> onChange) {
        this.clouds = new Clouds(onChange);
        // Weather is given the same signal as the clouds.
        this.current = new Weather(onChange);
    }

    public static final class Clouds {
        private final Signal<DeltaEvent> onChange;
        /**
         * 0, which is clear, until set.
         */
        private float normalizedValue;

        Clouds(Signal<DeltaEvent> onChange) {
            this.onChange = onChange;
        }

        /**
         * The share of the sky under clouds, 0 clear to 1 overcast.
         */
        public float getNormalizedValue() {
            return this.normalizedValue;
        }

        public void setNormalizedValue(float value) {
            // The value is not clamped, and every set dispatches, even with an unchanged value.
            this.normalizedValue = value;
            this.onChange.dispatch(new DeltaEvent("change", this));
        }
    }
}
