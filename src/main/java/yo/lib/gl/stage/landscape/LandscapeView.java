package yo.lib.gl.stage.landscape;

import app.render.gl.QuadDrawer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import core.gl.display.BaseTexture;
import core.gl.display.GlLayer;

import java.util.ArrayList;

import rs.lib.mp.Platform;
import rs.lib.mp.geom.Rectangle;
import rs.lib.mp.pixi.Point;

import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * Draws the landscape's land picture as a textured quad, as wide as the stage and standing on
 * its bottom edge.
 */
public class LandscapeView extends GlLayer {
    private final Landscape landscape;
    public final LandPart land;
    private BaseTexture landTexture;
    private ShaderProgram shader;
    private QuadDrawer quad;
    private int layoutWidth;
    private int layoutHeight;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
        this.name = "landscapeView";
        LandscapeManifest manifest = landscape.info.getManifest();
        this.land = new LandPart(manifest.width, manifest.height);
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

    private SkyModel skyModel;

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
        return this.localToGlobal(new Point(0, this.getInfo().getManifest().getHorizonLevel())).y;
    }

    /**
     * The share of a shiner's disc (centre x, y and radius r on the stage) that the land leaves
     * uncovered, 0..1; the land covers everything below the horizon.
     */
    public float findShinerOcclusion(float x, float y, float r) {
        float uncovered = (this.getGlobalHorizonLevel() - (y - r)) / (2 * r);
        return Math.max(0, Math.min(1, uncovered));
    }

    /**
     * When the landscape has water, adds its layer once the land texture that it reflects exists.
     * The layer keeps the land picture's coordinates (WaterLayer measures the horizon in them);
     * it is touched and drawn only in the water below the horizon.
     */
    private void addWater() {
        if (this.getInfo().getManifest().getWater() == null) return;
        WaterLayer water = new WaterLayer(this);
        water.setLandscapeDisplayTexture(this.landTexture);
        float horizon = this.getInfo().getManifest().getHorizonLevel();
        water.setSize(this.land.getWidth(), this.land.getHeight());
        water.setHitRect(new Rectangle(0, horizon, this.land.getWidth(), this.land.getHeight() - horizon));
        this.addChild(water);
    }

    @Override
    protected void doInit() {
        this.landTexture = new BaseTexture(new Texture(Platform.Companion.getContext(), this.getInfo().getManifest().picture, false, false, true));
        this.shader = new ShaderProgram(Platform.Companion.getContext(), "shaders/texture.glsl", new ArrayList<>());
        this.quad = new QuadDrawer();
        this.addWater();
    }

    private void layout() {
        int w = this.getRenderer().getWidth();
        int h = this.getRenderer().getHeight();
        if (w == this.layoutWidth && h == this.layoutHeight) return;
        this.layoutWidth = w;
        this.layoutHeight = h;
        this.scale = w / this.land.getWidth();
        this.x = 0;
        this.y = h - this.land.getHeight() * this.scale;
    }

    @Override
    public void doRender(float[] transform) {
        this.layout();
        this.shader.use();
        this.shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
        this.bindBaseTexture(this.landTexture, 1, 0);
        this.quad.draw(new Rectangle(0, 0, this.land.getWidth(), this.land.getHeight()), new Rectangle(0, 0, 1, 1));
    }

    @Override
    protected void doDispose() {
        if (this.isGlInitialized()) {
            this.shader.dispose();
            this.landTexture.texture.delete();
        }
    }
}
