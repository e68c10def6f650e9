/*
 * An RGBA colour of four floats that no method changes after construction. Every operation returns
 * a new Color4 and none clamps, so scale and add can give values outside 0..1.
 */
package app.render.gl;

import android.graphics.Color;

/**
 * An RGBA colour as four floats 0..1; multiply, scale and add return new colours.
 */
public final class Color4 {
    private final float[] values = new float[4];

    /**
     * From an ARGB int; 0xffffff gives white with alpha 0.
     */
    public Color4(int color) {
        // Each channel is divided by 255, e.g. 0x80ff0000 gives (1, 0, 0, 0.502).
        this(new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f});
    }

    public Color4(float[] rgba) {
        // Copies the first four entries, so later edits to rgba do not reach this colour; a
        // shorter array throws.
        System.arraycopy(rgba, 0, this.values, 0, 4);
    }

    public final Color4 multiply(Color4 c) {
        // Works channel by channel, e.g. (1, 0.5, 0, 1) times (0.5, 0.5, 1, 1) gives (0.5, 0.25,
        // 0, 1).
        return new Color4(new float[]{this.values[0] * c.values[0], this.values[1] * c.values[1], this.values[2] * c.values[2], this.values[3] * c.values[3]});
    }

    public final Color4 scale(float factor) {
        return new Color4(new float[]{this.values[0] * factor, this.values[1] * factor, this.values[2] * factor, this.values[3] * factor});
    }

    public final Color4 add(Color4 c) {
        return new Color4(new float[]{this.values[0] + c.values[0], this.values[1] + c.values[1], this.values[2] + c.values[2], this.values[3] + c.values[3]});
    }

    public final float get(int index) {
        return this.values[index];
    }
}
