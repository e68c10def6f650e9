package yo.lib.gl.stage.landscape;

import app.render.gl.QuadDrawer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import core.gl.display.BaseTexture;
import core.gl.display.GlLayer;

import java.util.ArrayList;

import rs.lib.mp.Platform;
import rs.lib.mp.geom.Rectangle;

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

    @Override
    protected void doInit() {
        this.landTexture = new BaseTexture(new Texture(Platform.Companion.getContext(), this.getInfo().getManifest().picture, false, false, true));
        this.shader = new ShaderProgram(Platform.Companion.getContext(), "shaders/texture.glsl", new ArrayList<>());
        this.quad = new QuadDrawer();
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
