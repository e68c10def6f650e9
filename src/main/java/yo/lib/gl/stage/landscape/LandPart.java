package yo.lib.gl.stage.landscape;

/**
 * The land of a landscape: its picture's size in picture pixels.
 */
public class LandPart {
    /**
     * Set once from the manifest. The view draws the land and lays it out in these units.
     */
    private final float width;
    private final float height;

    public LandPart(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }
}
