/*
 * Draws an animated water surface over the landscape with one shader pass on a single quad. doInit
 * reads the water manifest, packs its values into four-float uniform arrays and clones it into
 * currentManifest, which holds the wind-adjusted values. It also builds the shader and loads the
 * ripple normals. reflectSky copies sun or moon position, clouds, wind, fog and water tint from
 * the stage and sky models into those arrays, and runs on stage add, sky change and landscape play
 * change. doRender advances time and wind offsets, uploads every uniform, binds the textures and
 * draws the quad. setFog and setWindSpeed write arrays that doInit creates, so they need doInit to
 * have run first.
 */
package yo.lib.gl.effects.water.real;

import android.graphics.Color;
import android.opengl.GLES20;

import core.gl.display.BaseTexture;
import core.gl.display.GlLayer;

import app.render.gl.Color4;
import app.render.gl.Easing;
import app.render.gl.QuadDrawer;
import app.render.gl.RotationMatrix;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;
import app.render.gl.Vector2;
import app.render.gl.Vector4;

import engine.lib.model.weather.data.current.Weather;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import rs.lib.mp.Log;
import rs.lib.mp.Platform;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.geom.Rectangle;
import rs.lib.mp.pixi.TouchEvent;
import rs.lib.mp.event.DeltaEvent;

import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.WaterManifest;
import yo.lib.gl.stage.model.AirModel;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * A GL layer whose rendering is driven by the water manifest of the landscape it belongs to; the
 * layer's own width and height feed the UV ratio and the quad placement.
 */
public class WaterLayer extends GlLayer {
    private final LandscapeView landscapeView;
    public BaseTexture landscapeDisplayTexture;
    private BaseTexture waterMaskTexture;

    private ShaderProgram shader;
    private Texture ripple;

    /**
     * Frame count of the geo-wave animation; frame indices in doRender wrap modulo this value.
     */
    private final int numGeoTextures = 64;
    /**
     * Entries stay null until loadGeoWavesAnimationData fills them; render and dispose skip null
     * entries, and when frame 0 is null the low-frequency wave height sent to the shader is
     * zeroed.
     */
    private Texture[] geoWaves = new Texture[numGeoTextures];

    /**
     * Each params array is one vec4 uniform, built in doInit from the manifest and partly
     * rewritten by setWindSpeed: params2 holds Fresnel F0, wave height and opacity in slots 1 to
     * 3, params3 holds reflection settings and low-frequency wave height, and params4 holds
     * choppiness and the two wave frequencies.
     */
    private float[] params;
    private float[] params2;
    private float[] params3;
    private float[] params4;
    /**
     * RGB fog color from setFogColor plus, in slot 3, the mist coefficient from setFog.
     */
    private float[] fogParams = new float[]{1, 1, 1, 0};
    /**
     * Slot 0 is units-to-meters, slot 1 the shiner glare radius near the horizon, slot 2 the
     * horizon row in GL coordinates, and slot 3 the clamped visibility ratio.
     */
    private float[] fogParams2;
    /**
     * Shiner x, GL-flipped y, radius and glare strength, filled by reflectSky.
     */
    private float[] sunParams = new float[]{0, 0, 0, 0};
    private float[] sunColor = new float[]{1, 1, 1, 1};
    private float width;
    private float height;
    private boolean isRiver;
    private Vector2 windDir;
    private Vector2 uvRatio;
    private Vector2 time;
    /**
     * Scrolling offset of the wave maps; doRender wraps slots 0 and 1 into ±27 and slots 2 and 3
     * into ±1 so the floats stay small.
     */
    private Vector4 windOffset;
    /**
     * timeStart and lastTimeSec turn wall-clock time into a per-frame delta in seconds.
     */
    private long timeStart;
    private float lastTimeSec;
    private QuadDrawer quad;
    /**
     * Clone taken in doInit; setWindSpeed and reflectSky write the adjusted color, frequencies and
     * speeds here, while getManifest() keeps the base values those methods scale from.
     */
    private WaterManifest currentManifest;

    private RotationMatrix rot = new RotationMatrix();
    /**
     * Scratch point shared by reflectSky and doMotion; doMotion overwrites it with the touch
     * position.
     */
    private final Point tempPoint = new Point();

    public WaterLayer(LandscapeView landscapeView) {
        super();

        this.landscapeView = landscapeView;
        this.uvRatio = new Vector2();
        this.time = new Vector2();
        this.windOffset = new Vector4();
        this.windDir = new Vector2(1, 0);

        this.name = "waterLayer";

        // width and height start at 0, so this first call always passes setSize's equality check
        // and creates the hit rectangle.
        setSize(200, 200);
        setInteractive(true);
    }

    private void onLandscapePlayChange(Object evt) {
        reflectSky();
    }

    private void onSkyChange(DeltaEvent event) {
        reflectSky();
    }

    /**
     * Does nothing until GL is initialized, because it writes fogParams2 and currentManifest,
     * which doInit creates.
     */
    private void reflectSky() {
        if (!isGlInitialized()) {
            return;
        }
        Log.info("WaterLayer.isPlay=" + this.landscapeView.getLandscape().isPlay());
        getSkyModel().isCoveredWithClouds();
        float cloudsDimmingMax = 1.00f;
        // The normalized cloud value is inverted and squared, e.g. clouds 0.5 gives 0.25, so glare
        // fades quickly as cover grows.
        float cloudsDimming = 1 - getStageModel().getWeather().clouds.getNormalizedValue();
        // stronger sharpen
        cloudsDimming = (float) Math.pow(cloudsDimming, 2);
        cloudsDimming *= cloudsDimmingMax;

        float horizonLevel = landscapeView.getGlobalHorizonLevel();
        getSkyModel().getSunPointInsideStage(tempPoint);
        // The result is the same tempPoint object, now in local coordinates where larger y is
        // lower on screen. The sun counts as up while it is less than 1.5 diameters below the
        // manifest horizon.
        Point p = globalToLocal(tempPoint, tempPoint);
        boolean aboveHorizon = p.y < landscapeView.getInfo().getManifest().getHorizonLevel() + getSkyModel().getSunDiameter() / 2 * 3;
        int shinerColor;
        float radius;
        float occlusion;
        if (aboveHorizon) {
            // Fetched again because the check above converted tempPoint to local coordinates,
            // while the glare math below uses stage coordinates.
            getSkyModel().getSunPointInsideStage(tempPoint);
            radius = getSkyModel().getSunDiameter() * getSkyModel().getScale() / 2;
            shinerColor = getSkyModel().getSunColor();
            occlusion = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, radius);
        } else {
            getSkyModel().getMoonPointInsideStage(tempPoint);
            radius = getSkyModel().getMoonDiameter() * getSkyModel().getScale() / 2;
            // The moon always uses white light with no land occlusion.
            shinerColor = 0xffffff;
            occlusion = 0f;
        }


        Weather weather = getStageModel().getWeather().current;
        float windSpeed = weather.windSpeed.getValue();
        // Non-finite wind readings are skipped, so the last applied speed or direction stays in
        // effect.
        boolean speedValid = !Float.isInfinite(windSpeed) && !Float.isNaN(windSpeed);
        if (speedValid) {
            setWindSpeed(weather.windSpeed.getValue());
        }

        float windDirection = weather.windDirection.getValue();
        boolean directionValid = !Float.isInfinite(windDirection) && !Float.isNaN(windDirection);
        if (directionValid) {
            setWindDirection(weather.windDirection.getValue());
        }

        // Shrinks the glare radius as the shiner nears the horizon. Example: radius 20 and
        // distance 10 give dist01 0.5, distK 0.625 and distR ≈ 15.8; from distance ≈ 26.7 on,
        // distK is 0.
        float distY = Math.abs(tempPoint.y - horizonLevel);
        float dist01 = distY / radius;
        float distK = Math.max(1f - 0.75f * dist01, 0f);
        float distR = (float) Math.sqrt(distK) * radius;
        setFog(getStageModel().air.getVisibilityM(), 5);
        setFogColor(getStageModel().air.color);
        fogParams2[1] = distR;

        // Converts the manifest horizon to global y, then flips it to a GL row counted from the
        // bottom.
        fogParams2[2] = localToGlobal(new Point(0, getManifest().getHorizonLevel())).y;
        fogParams2[2] = getRenderer().getHeight() - fogParams2[2] - 1;

        // Tint is manifest color times ambient light, scaled by 0.4, plus 0.24 of the fog color.
        // With channel 0.5, ambient 1 and fog 1, the result is 0.2 + 0.24 = 0.44. Only RGB is
        // written here; alpha comes from setWindSpeed.
        Color4 ambient = new Color4(getStageModel().light.getAmbientLightColor());
        Color4 fogColor = new Color4(getStageModel().air.color);
        Color4 waterColor = new Color4(getManifest().getColor());
        waterColor = waterColor.multiply(ambient);
        // tint the water with fog color a little
        waterColor = waterColor.scale(0.39999998f);
        waterColor = waterColor.add(fogColor.scale(0.24000001f));

        currentManifest.getColor()[0] = waterColor.get(0);
        currentManifest.getColor()[1] = waterColor.get(1);
        currentManifest.getColor()[2] = waterColor.get(2);

        sunParams[0] = tempPoint.x;
        // flip to glsl y since glsl draws from bottom-left corner (0,0) by default
        sunParams[1] = getRenderer().getHeight() - tempPoint.y - 1;
        sunParams[2] = radius;
        float sunVisibility = cloudsDimming;
        // The clouds factor times the share of the shiner that land covers; the shader takes it
        // from sun_color.a, the clouds factor, so the glare is what the land leaves uncovered.
        sunParams[3] = sunVisibility * occlusion;
        sunColor[0] = Color.red(shinerColor) / 255.0f;
        sunColor[1] = Color.green(shinerColor) / 255.0f;
        sunColor[2] = Color.blue(shinerColor) / 255.0f;
        // The shader reads the bare clouds factor from the alpha channel.
        sunColor[3] = cloudsDimming;
    }

    @Override
    protected void doDispose() {
        // GL objects exist only after initialization, so they are released only in that case.
        if (isGlInitialized()) {
            shader.dispose();
            ripple.delete();

            for (int i = 0; i < numGeoTextures; i++) {
                if (geoWaves[i] == null) continue;
                geoWaves[i].delete();
            }
        }
        super.doDispose();
    }

    @Override
    public void doInit() {
        // The projection depends on the land height, so a land part must exist before init.
        LandPart land = landscapeView.land;
        if (land == null) throw new IllegalStateException("Required value was null.");
        getManifest().computeProjection(land.getHeight());

        // The define has to be added before the clone below and before the shader is compiled with
        // these defs.
        if (waterMaskTexture == null) getManifest().getDefs().add("NO_MASK");

        currentManifest = getManifest().clone();
        params = new float[]{getManifest().getCamY(), getManifest().getAngleX(), getManifest().getAngleZ(), getManifest().getBiasY()};
        params2 = new float[]{getManifest().getDirZ(), getManifest().getFresnelF0(), getManifest().getWaveHeight(), getManifest().getOpacity()};
        params3 = new float[]{getManifest().getLengthyReflections(), getManifest().getSmoothReflections(), 0, getManifest().getLfWaveFrequency()};
        params4 = new float[]{getManifest().getLfWaveChoppy(), getManifest().getReflectionPercent(), getManifest().getWaveFrequencyX(), getManifest().getWaveFrequencyY()};
        fogParams2 = new float[]{getManifest().getUnitsToMeters(), 0, 0, 1};
        windOffset = new Vector4(0f, 0f, 0f, 0f);
        time = new Vector2(0f, 0f);
        // A NaN flow direction marks still water. Otherwise the layer is a river whose drift
        // direction is fixed here, and setWindDirection will ignore weather from then on.
        if (!Float.isNaN(getManifest().getFlowDirection())) {
            isRiver = true;
            windDir = new Vector2(0f, -1f).rotate(-getManifest().getFlowDirection());
        }
        // Defaults for speed 1 and 50000 m visibility, clamped to 3700 in setFog. reflectSky below
        // replaces them with weather values when those are finite.
        setWindSpeed(1);
        setFog(50000, 5);
        shader = new ShaderProgram(Platform.Companion.getContext(), "water/shaders/water.glsl", getManifest().getDefs());
        quad = new QuadDrawer();
        ripple = new Texture(Platform.Companion.getContext(), getManifest().getNormals(), true, true, false);

        // landscapeDisplayTexture must be assigned before init; it is dereferenced here.
        landscapeDisplayTexture.setAnisotropyLevel(8);
        reflectSky();
        timeStart = System.currentTimeMillis();
        lastTimeSec = 0;
    }

    @Override
    protected void doMotion(TouchEvent e) {
        tempPoint.set(e.getX(), e.getY());
        e.consumed = true;
    }

    @Override
    public void doRender(float[] transform) {

        // The delta is measured from the previous frame, so the first frame after init advances by
        // the time elapsed since timeStart.
        float timeSec = (System.currentTimeMillis() - timeStart) / 1000f;
        float deltaSec = timeSec - lastTimeSec;
        lastTimeSec = timeSec;

        // Example: layer 200×100 on a 400×800 renderer gives uvRatio 0.5 and 400·100/(800·200) =
        // 0.25.
        uvRatio.getValues()[0] = width / getRenderer().getWidth();
        uvRatio.getValues()[1] = getRenderer().getWidth() * height / (getRenderer().getHeight() * width);

        rot.setEulerRotation(getManifest().getAngleZ(), getManifest().getAngleX(), 0);

        // Each phase advances by its speed times the delta and keeps only its fractional part,
        // staying in [0, 1).
        time.getValues()[0] += currentManifest.getWaterSpeedLf() * deltaSec;
        time.getValues()[1] += currentManifest.getWaterSpeed() * deltaSec;
        time.getValues()[0] -= (float) Math.floor(time.getValues()[0]);
        time.getValues()[1] -= (float) Math.floor(time.getValues()[1]);

        float riverSpeedFactor = 0f;
        if (isRiver)
            riverSpeedFactor = 0.1f / getManifest().getUnitsToMeters();

        // Both wave layers move along the same windDir, one at the high-frequency speed and one at
        // the low-frequency speed. The loops below wrap each component back into range.
        windOffset.add(windDir.rotate(0).scale(deltaSec * (currentManifest.getWindSpeed() + riverSpeedFactor)),
                windDir.rotate(0).scale(deltaSec * (currentManifest.getLfWindSpeed() + riverSpeedFactor)));

        while (windOffset.getValues()[0] > 27f) windOffset.getValues()[0] -= 27f;
        while (windOffset.getValues()[0] < -27f) windOffset.getValues()[0] += 27f;

        while (windOffset.getValues()[1] > 27f) windOffset.getValues()[1] -= 27f;
        while (windOffset.getValues()[1] < -27f) windOffset.getValues()[1] += 27f;

        while (windOffset.getValues()[2] > 1f) windOffset.getValues()[2] -= 1f;
        while (windOffset.getValues()[2] < -1f) windOffset.getValues()[2] += 1f;

        while (windOffset.getValues()[3] > 1f) windOffset.getValues()[3] -= 1f;
        while (windOffset.getValues()[3] < -1f) windOffset.getValues()[3] += 1f;

        // The phase runs through the 64 frames twice per cycle. Example: time.x 0.3 gives 38.4, so
        // frames 38 and 39 are blended at 0.4; time.x 0.75 gives 96, which wraps to frames 32 and
        // 33.
        float geoIndexReal = time.getX() * numGeoTextures * 2;
        int geoIndexPrev = ((int) Math.floor(geoIndexReal)) % numGeoTextures;
        int geoIndexNext = (geoIndexPrev + 1) % numGeoTextures;
        float geoIndexTime = geoIndexReal - (float) Math.floor(geoIndexReal);

        // s is the renderer width over the layer's on-screen width, taken from the matrix x scale.
        // It is 1 when the layer spans the screen, and offX's (1 − s) factor is then 0. offY maps
        // the clip-space y translation into 0..1.
        float s = 1f / (0.5f * width * transform[0]);
        float offX = (((-transform[12] - 1) / (2f / s - 2)) * 2 - 1) * (1 - s) * 0.5f;
        float offY = 0.5f * transform[13] + 0.5f;
        offY -= uvRatio.getValues()[1] / s;

        // A copy, so the low-frequency height can be zeroed for this frame without losing the
        // value setWindSpeed stored.
        float[] paramsGlass = params3.clone();
        if (geoWaves[0] == null) {
            paramsGlass[2] = 0;
        }

        shader.use();
        shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
        shader.setUniform2fv("resolution", new float[]{getRenderer().getWidth(), getRenderer().getHeight()}, 1);
        shader.setUniform3fv("touch", new float[]{offX, -s * offY, s}, 1);
        shader.setUniform2fv("uv_ratio", uvRatio.getValues(), 1);
        shader.setUniform4fv("params", params, 1);
        shader.setUniform4fv("params2", params2, 1);
        shader.setUniform4fv("params3", paramsGlass, 1);
        shader.setUniform4fv("params4", params4, 1);
        shader.setUniform4fv("color", currentManifest.getColor(), 1);
        shader.setUniformMatrix3fv("rotation", rot.getValues(), 1);
        shader.setUniform4fv("offset", windOffset.getValues(), 1);
        shader.setUniform4fv("fog_params", fogParams, 1);
        shader.setUniform4fv("fog_params2", fogParams2, 1);
        shader.setUniform4fv("sun_params", sunParams, 1);
        shader.setUniform4fv("sun_color", sunColor, 1);
        shader.setUniform2fv("time", time.getValues(), 1);
        shader.setUniform1f("geo_frame_time", geoIndexTime);

        landscapeDisplayTexture.setMipMapGenerated(false);
        bindBaseTexture(landscapeDisplayTexture, 2, 0);
        if (waterMaskTexture != null) bindBaseTexture(waterMaskTexture, 1, 1);
        ripple.bind(2);
        // Only frames that have been loaded are bound; the shader still receives geo_frame_time.
        if (geoWaves[geoIndexPrev] != null) {
            geoWaves[geoIndexPrev].bind(3);
        }
        if (geoWaves[geoIndexNext] != null) {
            geoWaves[geoIndexNext].bind(4);
        }
        // Maps the manifest mask bounds into UV space, with top and bottom flipped by 1 − v and
        // shifted by offY. Then times 2 minus 1 gives clip space. Example: mask left 0.1 and right
        // 0.9 become UV 0.1..0.9 and clip −0.8..0.8.
        Vector4 uvRect = new Vector4(0, 0, 1, uvRatio.getValues()[1] / s);
        Vector4 pos = new Vector4(
                uvRect.getComponent(0) + (uvRect.getComponent(2) - uvRect.getComponent(0)) * getManifest().getMaskAabb().getLeft(),
                uvRect.getComponent(1) + (uvRect.getComponent(3) - uvRect.getComponent(1)) * (1 - getManifest().getMaskAabb().getTop()) + offY,
                uvRect.getComponent(0) + (uvRect.getComponent(2) - uvRect.getComponent(0)) * getManifest().getMaskAabb().getRight(),
                uvRect.getComponent(1) + (uvRect.getComponent(3) - uvRect.getComponent(1)) * (1 - getManifest().getMaskAabb().getBottom()) + offY
        );
        uvRect = pos;
        pos = pos.multiply(2).subtract(1);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, with the water color's alpha as coverage.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        quad.draw(
                new Rectangle(pos.getComponent(0), pos.getComponent(1),
                        pos.getComponent(2) - pos.getComponent(0), pos.getComponent(3) - pos.getComponent(1)),
                new Rectangle(uvRect.getComponent(0), uvRect.getComponent(1),
                        uvRect.getComponent(2) - uvRect.getComponent(0), uvRect.getComponent(3) - uvRect.getComponent(1))
        );

    }

    @Override
    protected void doStageAdded() {
        // Subscribes to sky and play changes and syncs the sky state at once.
        getSkyModel().onChange.add(new SkyChangeReference(this));
        landscapeView.getLandscape().onPlayChange.add(new PlayChangeReference(this));
        reflectSky();
    }

    @Override
    protected void doStageRemoved() {
        // A fresh reference removes the earlier one because function references compare by
        // receiver and target.
        getSkyModel().onChange.remove(new SkyChangeReference(this));
        // Unsubscribes the same two handlers that doStageAdded registered.
        landscapeView.getLandscape().onPlayChange.remove(new PlayChangeReference(this));
    }

    public final BaseTexture getLandscapeDisplayTexture() {
        return this.landscapeDisplayTexture;
    }

    public final LandscapeView getLandscapeView() {
        return this.landscapeView;
    }

    /**
     * Throws when the landscape has no water manifest, so every caller assumes water is
     * configured.
     */
    public final WaterManifest getManifest() {
        WaterManifest manifest = this.landscapeView.getInfo().getManifest().getWater();
        if (manifest == null) throw new IllegalStateException("Required value was null.");
        return manifest;
    }

    public final SkyModel getSkyModel() {
        return this.landscapeView.getSkyModel();
    }

    public final YoStageModel getStageModel() {
        return getSkyModel().stageModel;
    }

    public final Vector2 getTime() {
        return this.time;
    }

    public final long getTimeStart() {
        return this.timeStart;
    }

    public final BaseTexture getWaterMaskTexture() {
        return this.waterMaskTexture;
    }

    public final Vector2 getWindDir() {
        return this.windDir;
    }

    public final Vector4 getWindOffset() {
        return this.windOffset;
    }

    public final boolean isRiver() {
        return this.isRiver;
    }

    /**
     * Loads frames anim0.png through anim63.png from the given folder, replacing any earlier
     * textures in the slots.
     */
    public final void loadGeoWavesAnimationData(String path) {
        for (int i = 0; i < numGeoTextures; i++) {
            String fileName = String.format(path + "/anim%d.png", i);
            this.geoWaves[i] = new Texture(Platform.Companion.getContext(), fileName, false, false, false);
        }
    }

    /**
     * Visibility is capped at 3700 m. The coefficient is the larger of the mist coefficients at
     * 7000 m and at the capped distance, times factor. Slot 3 of fogParams2 gets the capped value
     * over 3700, e.g. 1850 gives 0.5.
     */
    public final void setFog(float visibility, float factor) {
        float r = Math.min(visibility, 3700f);
        float k = AirModel.computeMistK(7000f);
        float k2 = AirModel.computeMistK(r);
        k = Math.max(k, k2) * factor;
        this.fogParams[3] = k;
        this.fogParams2[3] = r / 3700f;
    }

    public final void setFogColor(int color) {
        this.fogParams[0] = Color.red(color) / 255.0f;
        this.fogParams[1] = Color.green(color) / 255.0f;
        this.fogParams[2] = Color.blue(color) / 255.0f;
    }

    public final void setLandscapeDisplayTexture(BaseTexture texture) {
        this.landscapeDisplayTexture = texture;
    }

    public final void setRiver(boolean isRiver) {
        this.isRiver = isRiver;
    }

    public final void setSize(float w, float h) {
        // Returns early when the size is unchanged; otherwise it updates the existing hit
        // rectangle or creates one.
        if (this.width == w && this.height == h) return;

        this.width = w;
        this.height = h;
        Rectangle hitRect = getHitRect();
        if (hitRect == null) setHitRect(new Rectangle(0, 0, w, h)); else {
            hitRect.setWidth(w);
            hitRect.setHeight(h);
        }
    }

    public final void setTime(Vector2 time) {
        this.time = time;
    }

    public final void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public final void setWaterMaskTexture(BaseTexture texture) {
        this.waterMaskTexture = texture;
    }

    public final void setWindDir(Vector2 windDir) {
        this.windDir = windDir;
    }

    /**
     * Ignored for rivers. The rotated down vector is pushed 0.5 further along its own horizontal
     * side and renormalized, e.g. (0, −1) becomes (0.5, −1) and then about (0.447, −0.894).
     */
    public final void setWindDirection(float direction) {
        if (isRiver) return;
        this.windDir = new Vector2(0, -1).rotate(direction);
        this.windDir.add(new Vector2(this.windDir.getX() < 0 ? -0.5f : 0.5f, 0f));
        this.windDir.normalize();
    }

    public final void setWindOffset(Vector4 windOffset) {
        this.windOffset = windOffset;
    }

    public final void setWindSpeed(float windSpeed) {
        // ws0 = 8^1.5 × 0.836 ≈ 18.9, so windK is speed over about 18.9, capped at 1. Every shaped
        // parameter below scales base values read from getManifest(), so repeated calls do not
        // compound.
        float ws0 = (float) Math.pow(8, 1.5) * 0.836f;
        float windK = Math.min(windSpeed / ws0, 1f);
        float dir = Math.signum(windSpeed);
        if (getManifest().getUseRealReflection()) {
            // With real reflections, water alpha grows with wind and reaches 1 at speed 2.5.
            this.currentManifest.getColor()[3] = Math.min(windSpeed / 2.5f, 1f);
        }
        // Grows with the square of the speed, e.g. speed 4 gives 0.6125 × 16 / 80 = 0.1225. dir
        // keeps the sign, so negative speeds reverse the drift.
        float ws = 0.6125f * windSpeed * windSpeed * 1.0f / 80;

        // The eased factor saturates at speed 8 and blends the X frequency between 0.125 and 0.25
        // and the Y frequency between 0.375 and 0.25. The shader receives both through params4.
        float fact = Easing.instance.smoothLerp(0, 1, Math.min(windSpeed / 8, 1));
        this.currentManifest.setWaveFrequencyX(0.25f * Easing.instance.lerp(0.5f, 1.0f, fact));
        this.currentManifest.setWaveFrequencyY(0.25f * Easing.instance.lerp(1.5f, 1.0f, fact));
        this.params4[2] = this.currentManifest.getWaveFrequencyX();
        this.params4[3] = this.currentManifest.getWaveFrequencyY();

        float hfgeom = 0.5f * (this.currentManifest.getWaveFrequencyX() + this.currentManifest.getWaveFrequencyY());
        // The high-frequency drift is scaled by the mean of the two wave frequencies; the
        // low-frequency drift is scaled by the manifest's low-frequency settings.
        this.currentManifest.setWindSpeed(this.getManifest().getWindSpeed() * (ws * dir) * hfgeom * 1.5f);
        this.currentManifest.setLfWindSpeed(ws * dir * getManifest().getLfWaveFrequency() * getManifest().getWindSpeed() * getManifest().getLfWindSpeed());
        this.params3[2] = getManifest().getLfWaveHeight() * (float) Math.pow(windK, 0.8f);
        this.params4[0] = getManifest().getLfWaveChoppy() * (float) Math.sqrt(windK);
        float ws_ = Easing.instance.smoothLerp(0, 1, (float) Math.sqrt(windK)) * 1.5f;
        this.params2[2] = getManifest().getWaveHeight() * ws_;
        this.params3[0] = getManifest().getLengthyReflections() - 0.15f * windK;
        this.currentManifest.setWaterSpeed(getManifest().getWaterSpeed() * (0.2f * windK + 1));
        this.params3[1] = getManifest().getSmoothReflections() * ((float) Math.pow(windK, 0.333f) * getManifest().getSmoothReflectionsMax() + 1);
        this.params2[3] = Math.min(getManifest().getOpacity() * (0.3f * windK + 0.9f), 1);
        this.params2[1] = Math.min(getManifest().getFresnelF0() + windK * 0.1f, 1);
    }

    // Function references compare equal by receiver and target, so a new instance can remove an earlier one.
    private static final class SkyChangeReference extends FunctionReferenceImpl implements Function1 {
        /**
         * Binds onSkyChange on the given layer as a one-argument function.
         */
        SkyChangeReference(WaterLayer layer) {
            super(1, layer, WaterLayer.class, "onSkyChange", "onSkyChange(Lrs/lib/mp/event/DeltaEvent;)V", 0);
        }

        @Override
        public Object invoke(Object event) {
            ((WaterLayer) receiver).onSkyChange((DeltaEvent) event);
            return Unit.INSTANCE;
        }
    }

    /**
     * Same pattern as SkyChangeReference, bound to onLandscapePlayChange for the landscape's
     * play-change signal.
     */
    private static final class PlayChangeReference extends FunctionReferenceImpl implements Function1 {
        PlayChangeReference(WaterLayer layer) {
            super(1, layer, WaterLayer.class, "onLandscapePlayChange", "onLandscapePlayChange(Ljava/lang/Object;)V", 0);
        }

        @Override
        public Object invoke(Object evt) {
            ((WaterLayer) receiver).onLandscapePlayChange(evt);
            return Unit.INSTANCE;
        }
    }

}
