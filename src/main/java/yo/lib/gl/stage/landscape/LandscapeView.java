package yo.lib.gl.stage.landscape;

import app.render.gl.QuadDrawer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import core.gl.display.BaseTexture;
import core.gl.display.GlLayer;

import java.util.ArrayList;

import rs.lib.mp.Platform;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.geom.Rectangle;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;

import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * Draws the landscape's land picture as a textured quad, by default as wide as the stage and
 * standing on its bottom edge; pan and zoom move it.
 */
public class LandscapeView extends GlLayer {
    private final Landscape landscape;
    public final LandPart land;
    private BaseTexture landTexture;
    private ShaderProgram shader;
    private QuadDrawer quad;
    private int layoutWidth;
    private int layoutHeight;
    private SkyModel skyModel;
    // Pan and zoom: the land's place on the stage, a LandscapeTransform.
    private LandscapeTransform defaultTransform;
    private LandscapeTransform transform;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
        this.name = "landscapeView";
        LandscapeManifest manifest = landscape.info.getManifest();
        this.land = new LandPart(manifest.width, manifest.height);
        // Removed again in doDispose, so the info does not keep calling a disposed view.
        landscape.info.onApply.add(this.onInfoApply);
    }

    public Landscape getLandscape() {
        return this.landscape;
    }

    public LandscapeInfo getInfo() {
        return this.landscape.info;
    }

    public BaseTexture getLandTexture() {
        return this.landTexture;
    }

    public SkyModel getSkyModel() {
        return this.skyModel;
    }

    public void setSkyModel(SkyModel skyModel) {
        this.skyModel = skyModel;
    }

    /**
     * The horizon's y on the stage.
     */
    public float getGlobalHorizonLevel() {
        // Maps the horizon row through the view's pan and zoom. With the view at y 100 and scale 2
        // on an unmoved stage, horizon 64 gives 228.
        return this.localToGlobal(new Point(0, this.getInfo().getManifest().getHorizonLevel())).y;
    }

    /**
     * The share of a shiner's disc (centre x, y and radius r on the stage) that the land covers,
     * 0..1; the land covers everything below the horizon.
     */
    public float findShinerOcclusion(float x, float y, float r) {
        // The share of the diameter that lies below the horizon. A centre 10 above the horizon
        // with r 20 gives 10 / 40 = 0.25. The clamp covers discs wholly above or wholly below.
        float covered = (y + r - this.getGlobalHorizonLevel()) / (2 * r);
        return Math.max(0, Math.min(1, covered));
    }

    /**
     * When the landscape has water, adds its layer once the land texture that it reflects exists.
     * The layer keeps the land picture's coordinates (WaterLayer measures the horizon in them);
     * it is touched and drawn only in the water below the horizon.
     */
    private void addWater() {
        if (this.getInfo().getManifest().getWater() == null) return;
        WaterLayer water = new WaterLayer(this);
        // The layer needs landTexture, which exists only once doInit has made it.
        water.setLandscapeDisplayTexture(this.landTexture);
        float horizon = this.getInfo().getManifest().getHorizonLevel();
        water.setSize(this.land.getWidth(), this.land.getHeight());
        // The hit area runs from the horizon row to the bottom. For 256 by 128 with horizon 64 it
        // is (0, 64, 256, 64).
        water.setHitRect(new Rectangle(0, horizon, this.land.getWidth(), this.land.getHeight() - horizon));
        this.addChild(water);
    }

    @Override
    protected void doInit() {
        this.landTexture = new BaseTexture(new Texture(Platform.Companion.getContext(), this.getInfo().getManifest().picture, false, false, true));
        this.shader = new ShaderProgram(Platform.Companion.getContext(), "shaders/texture.glsl", new ArrayList<>());
        this.quad = new QuadDrawer();
        // This comes after the texture, which the water layer reflects.
        this.addWater();
    }

    private void layout() {
        int w = this.getRenderer().getWidth();
        int h = this.getRenderer().getHeight();
        // The layout is redone only when the renderer size changes.
        if (w == this.layoutWidth && h == this.layoutHeight) return;
        this.layoutWidth = w;
        this.layoutHeight = h;
        // Fit to width: a 1080-wide stage and a 256-wide picture give scale 4.21875. The y then
        // puts the picture's bottom on the stage's bottom edge, here h - 540.
        float scale = w / this.land.getWidth();
        this.defaultTransform = new LandscapeTransform(0, h - this.land.getHeight() * scale, scale);
        // This is a fresh transform, so on a resize the pan and zoom come back only from the
        // transform saved for the orientation.
        this.transform = new LandscapeTransform();
        this.applySavedTransform();
    }

    @Override
    public void doRender(float[] transform) {
        // Layout runs first because transform stays null until the first frame gives the view a
        // size.
        this.layout();
        this.shader.use();
        this.shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
        this.bindBaseTexture(this.landTexture, 1, 0);
        // Drawn in picture pixels with the whole texture. The layer's x, y and scale place it on
        // the stage.
        this.quad.draw(new Rectangle(0, 0, this.land.getWidth(), this.land.getHeight()), new Rectangle(0, 0, 1, 1));
    }

    @Override
    protected void doDispose() {
        this.getInfo().onApply.remove(this.onInfoApply);
        // The GL objects exist only after doInit, so a view disposed earlier has nothing to free.
        if (this.isGlInitialized()) {
            this.shader.dispose();
            this.landTexture.texture.delete();
        }
    }

    // apply() runs on the main thread: the transform is put back on the GL thread
    private final EventListener<Object> onInfoApply = e -> {
        Stage stage = this.getStage();
        // With no stage the call is dropped.
        if (stage != null) stage.threadController.post(this::applySavedTransform);
    };

    /**
     * The land fitting the stage's width and standing on its bottom edge; null until the view has
     * a size.
     */
    public LandscapeTransform getDefaultTransform() {
        return this.defaultTransform;
    }

    public LandscapeTransform getTransform() {
        return this.transform;
    }

    public float getZoom() {
        // Before the first layout the zoom is 1.
        if (this.transform == null) return 1;
        // Scale 8.4375 over a default of 4.21875 gives zoom 2.
        return this.transform.scale / this.defaultTransform.scale;
    }

    /**
     * Zooms relative to the default transform, keeping the stage point (focusX, focusY) in place.
     */
    public void setZoom(float zoom, float focusX, float focusY) {
        // Ignored before the first layout, like shiftPan.
        if (this.transform == null) return;
        float scale = this.defaultTransform.scale * zoom;
        float k = scale / this.transform.scale;
        // This keeps the focus fixed. With x 0, focus 100 and k 2, x becomes -100, so the land
        // point under the focus does not move.
        this.transform.x = focusX - (focusX - this.transform.x) * k;
        this.transform.y = focusY - (focusY - this.transform.y) * k;
        this.transform.scale = scale;
        this.place();
    }

    public void shiftPan(float dx, float dy) {
        if (this.transform == null) return;
        this.transform.x += dx;
        this.transform.y += dy;
        this.place();
    }

    /**
     * Puts the transform saved for the current orientation (1 portrait, 2 landscape) on the land,
     * or the default one when none is saved.
     */
    private void applySavedTransform() {
        if (this.transform == null || this.getStage() == null) return;
        // Portrait maps to 1 and everything else to 2, as getOrientationInfo expects.
        LandscapeTransform saved = this.getInfo().getOrientationInfo(this.getStage().isPortrait() ? 1 : 2).getTransform();
        // assign copies the values, so a later pan or zoom leaves the saved transform unchanged.
        this.transform.assign(saved != null ? saved : this.defaultTransform);
        this.place();
    }

    private void place() {
        // This is the only place where the layer's x, y and scale are taken from the transform.
        this.x = this.transform.x;
        this.y = this.transform.y;
        this.scale = this.transform.scale;
        // the sky model reads this placement: the sun, moon and horizon follow it
        if (this.skyModel != null) this.skyModel.onChange.dispatch(new DeltaEvent("change", null));
    }
}
