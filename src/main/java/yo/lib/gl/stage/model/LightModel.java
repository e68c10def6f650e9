package yo.lib.gl.stage.model;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;

/**
 * The light on the stage: the ambient colour that tints what it lights.
 */
public class LightModel {
    private final Signal<DeltaEvent> onChange;
    /**
     * White by default, so it tints nothing.
     */
    private int ambientLightColor = 0xffffffff;

    public LightModel(Signal<DeltaEvent> onChange) {
        this.onChange = onChange;
    }

    public int getAmbientLightColor() {
        return this.ambientLightColor;
    }

    public void setAmbientLightColor(int color) {
        this.ambientLightColor = color;
        // Dispatches even when the colour is unchanged.
        this.onChange.dispatch(new DeltaEvent("change", this));
    }
}
