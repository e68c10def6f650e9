package yo.lib.gl.stage.landscape;

/**
 * What a landscape is made of: its land picture, the picture's size and the horizon level, in
 * picture pixels.
 */
public class LandscapeManifest {
    public final String picture;
    public final float width;
    public final float height;
    private final float horizonLevel;

    public LandscapeManifest(String picture, float width, float height, float horizonLevel) {
        this.picture = picture;
        this.width = width;
        this.height = height;
        this.horizonLevel = horizonLevel;
    }

    public float getHorizonLevel() {
        return this.horizonLevel;
    }
}
