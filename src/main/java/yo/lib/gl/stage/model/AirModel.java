package yo.lib.gl.stage.model;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;

/**
 * The air that the stage shows: how far one sees, in metres, and the colour of its haze. Set the
 * colour with setColor so that onChange is dispatched.
 */
public class AirModel {
    private final Signal<DeltaEvent> onChange;
    private float visibilityM = 20000;
    /**
     * A direct write to this public field dispatches nothing.
     */
    public int color = 0xffc8d2dc;

    public AirModel(Signal<DeltaEvent> onChange) {
        this.onChange = onChange;
    }

    public float getVisibilityM() {
        return this.visibilityM;
    }

    public void setVisibilityM(float visibilityM) {
        this.visibilityM = visibilityM;
        // Dispatches even when the value is unchanged.
        this.onChange.dispatch(new DeltaEvent("change", this));
    }

    public void setColor(int color) {
        this.color = color;
        this.onChange.dispatch(new DeltaEvent("change", this));
    }

    /**
     * The mist's extinction per metre for a visibility in metres (Koschmieder: contrast falls to
     * 2% at that distance), so it grows as the visibility falls.
     */
    public static float computeMistK(float visibilityM) {
        // Visibility 20000 gives about 0.0001956 per metre. Visibility 0 gives infinity.
        return 3.912f / visibilityM;
    }
}
