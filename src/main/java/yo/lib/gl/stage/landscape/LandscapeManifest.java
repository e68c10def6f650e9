package yo.lib.gl.stage.landscape;

/**
 * What a landscape is made of: its land picture, the picture's size and the horizon level, in
 * picture pixels, and its water or null.
 */
public class LandscapeManifest {
    public final String picture;
    public final float width;
    public final float height;
    /**
     * Counted in picture pixels from the top of the land picture.
     */
    private final float horizonLevel;
    private final WaterManifest water;

    public LandscapeManifest(String picture, float width, float height, float horizonLevel) {
        // Without water, getWater() returns null and the view adds no water layer.
        this(picture, width, height, horizonLevel, null);
    }

    public LandscapeManifest(String picture, float width, float height, float horizonLevel, WaterManifest water) {
        this.picture = picture;
        this.width = width;
        this.height = height;
        this.horizonLevel = horizonLevel;
        this.water = water;
    }

    public float getHorizonLevel() {
        return this.horizonLevel;
    }

    public WaterManifest getWater() {
        return this.water;
    }
}
