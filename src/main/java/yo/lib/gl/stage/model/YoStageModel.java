package yo.lib.gl.stage.model;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;

/**
 * The state that the stage shows.
 */
public class YoStageModel {
    public final MomentModel momentModel = new MomentModel();
    // dispatched when a weather, air or light value is set
    public final Signal<DeltaEvent> onChange = new Signal<>();
    /**
     * The field order matters: onChange is declared above, so it is already set when these models
     * take it.
     */
    private final WeatherModel weather = new WeatherModel(this.onChange);
    public final AirModel air = new AirModel(this.onChange);
    public final LightModel light = new LightModel(this.onChange);

    public WeatherModel getWeather() {
        return this.weather;
    }
}
