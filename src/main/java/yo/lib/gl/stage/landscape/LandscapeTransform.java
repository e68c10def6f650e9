package yo.lib.gl.stage.landscape;

/**
 * Where the land is placed on the stage: the top left of its picture and its scale, in stage
 * pixels.
 */
public class LandscapeTransform {
    public float x;
    public float y;
    /**
     * Scale 1 by default, so a blank transform draws the picture at its own size.
     */
    public float scale = 1;

    public LandscapeTransform() {
    }

    public LandscapeTransform(float x, float y, float scale) {
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    /**
     * Copies the values, so the two transforms stay separate objects afterwards.
     */
    public void assign(LandscapeTransform t) {
        this.x = t.x;
        this.y = t.y;
        this.scale = t.scale;
    }
}
