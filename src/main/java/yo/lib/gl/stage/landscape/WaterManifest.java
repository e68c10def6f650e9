package yo.lib.gl.stage.landscape;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.geom.Rectangle;

/**
 * The water of a landscape: the values its water layer draws with. The horizon level is in
 * land-picture pixels; camY and speeds are in water units (unitsToMeters turns them into metres);
 * the projection values come from computeProjection.
 */
public class WaterManifest implements Cloneable {
    // the vertical field of view over the land picture, in degrees
    private static final float FOV_Y = 60;

    /**
     * Fixed at construction.
     */
    private final float horizonLevel;
    private List<String> defs = new ArrayList<>();
    private float[] color = new float[]{0.18f, 0.32f, 0.42f, 1};
    /**
     * NaN until set, which means still water.
     */
    private float flowDirection = Float.NaN;
    /**
     * Null until computeProjection runs.
     */
    private Rectangle maskAabb;

    private float camY = 10;
    private float angleX;
    private float angleZ;
    private float biasY;
    private float dirZ;
    private float fresnelF0 = 0.02f;
    private float waveHeight = 1;
    private float opacity = 0.9f;
    private float lengthyReflections = 0.5f;
    private float smoothReflections = 0.5f;
    private float smoothReflectionsMax = 1;
    private float lfWaveFrequency = 1;
    private float lfWaveChoppy = 0.5f;
    private float lfWaveHeight = 0.5f;
    private float reflectionPercent = 0.6f;
    private float waveFrequencyX = 0.25f;
    private float waveFrequencyY = 0.25f;
    /**
     * At 1, a water unit is a metre.
     */
    private float unitsToMeters = 1;
    private float waterSpeedLf = 0.05f;
    private float waterSpeed = 0.1f;
    private float windSpeed = 1;
    private float lfWindSpeed = 1;

    /**
     * The water lies from the horizon level down to the bottom of the land picture.
     */
    public WaterManifest(float horizonLevel) {
        this.horizonLevel = horizonLevel;
    }

    /**
     * The camera looks level at the horizon with FOV_Y over the land height, so a row d pixels
     * under the horizon looks down at atan(d * dirZ); the bottom row at angleX degrees. biasY and
     * the mask put the water between the horizon and the bottom.
     */
    public void computeProjection(float landHeight) {
        // tan(30 degrees) over half the land height. A 128-high picture gives 0.5774 / 64, about
        // 0.00902 per pixel. landHeight must be positive, since 0 makes these values infinite or
        // NaN.
        this.dirZ = (float) Math.tan(Math.toRadians(FOV_Y / 2)) / (landHeight / 2);
        // With horizon 64 on a 128-high picture this is atan(64 * 0.00902) = atan(0.577), or 30
        // degrees.
        this.angleX = (float) Math.toDegrees(Math.atan((landHeight - this.horizonLevel) * this.dirZ));
        // The share of the height above the water: 64 / 128 = 0.5.
        this.biasY = this.horizonLevel / landHeight;
        // The mask starts at the horizon share and runs to the bottom, so the example gives a top
        // of 0.5 and a height of 0.5.
        this.maskAabb = new Rectangle(0, this.biasY, 1, 1 - this.biasY);
    }

    @Override
    public WaterManifest clone() {
        try {
            // super.clone copies the numbers. The list and the colour array are copied separately,
            // so changes to the copy stay its own.
            WaterManifest copy = (WaterManifest) super.clone();
            copy.defs = new ArrayList<>(this.defs);
            copy.color = this.color.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This does not happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public float getHorizonLevel() {
        return this.horizonLevel;
    }

    /**
     * The shader's defines; the water layer adds to them.
     */
    public List<String> getDefs() {
        // This is the field itself, so additions change this manifest.
        return this.defs;
    }

    public float[] getColor() {
        // This is the field itself, so writes to the array change the colour.
        return this.color;
    }

    public String getNormals() {
        return "assets://water/normals.png";
    }

    /**
     * The water's part of the layer, as shares of its width and height.
     */
    public Rectangle getMaskAabb() {
        return this.maskAabb;
    }

    public boolean getUseRealReflection() {
        // Always false here.
        return false;
    }

    /**
     * The direction a river flows, in degrees; NaN for still water.
     */
    public float getFlowDirection() {
        return this.flowDirection;
    }

    public void setFlowDirection(float flowDirection) {
        this.flowDirection = flowDirection;
    }

    public float getCamY() {
        return this.camY;
    }

    /**
     * angleX, biasY and dirZ stay 0, and the mask stays null, until computeProjection runs.
     */
    public float getAngleX() {
        return this.angleX;
    }

    public float getAngleZ() {
        return this.angleZ;
    }

    public float getBiasY() {
        return this.biasY;
    }

    public float getDirZ() {
        return this.dirZ;
    }

    public float getFresnelF0() {
        return this.fresnelF0;
    }

    public float getWaveHeight() {
        return this.waveHeight;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public float getLengthyReflections() {
        return this.lengthyReflections;
    }

    public float getSmoothReflections() {
        return this.smoothReflections;
    }

    public float getSmoothReflectionsMax() {
        return this.smoothReflectionsMax;
    }

    public float getLfWaveFrequency() {
        return this.lfWaveFrequency;
    }

    public float getLfWaveChoppy() {
        return this.lfWaveChoppy;
    }

    public float getLfWaveHeight() {
        return this.lfWaveHeight;
    }

    public float getReflectionPercent() {
        return this.reflectionPercent;
    }

    public float getWaveFrequencyX() {
        return this.waveFrequencyX;
    }

    public void setWaveFrequencyX(float waveFrequencyX) {
        this.waveFrequencyX = waveFrequencyX;
    }

    public float getWaveFrequencyY() {
        return this.waveFrequencyY;
    }

    public void setWaveFrequencyY(float waveFrequencyY) {
        this.waveFrequencyY = waveFrequencyY;
    }

    public float getUnitsToMeters() {
        return this.unitsToMeters;
    }

    public float getWaterSpeedLf() {
        return this.waterSpeedLf;
    }

    public float getWaterSpeed() {
        return this.waterSpeed;
    }

    public void setWaterSpeed(float waterSpeed) {
        this.waterSpeed = waterSpeed;
    }

    public float getWindSpeed() {
        return this.windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public float getLfWindSpeed() {
        return this.lfWindSpeed;
    }

    public void setLfWindSpeed(float lfWindSpeed) {
        this.lfWindSpeed = lfWindSpeed;
    }
}
