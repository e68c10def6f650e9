package core.gl.display;

import android.opengl.GLES20;

import kit.core.gl.GlRenderer;

import rs.lib.mp.pixi.DisplayObject;

/**
 * A display object drawn with GL: doInit runs once on the GL thread before its first frame, then
 * doRender every frame with the stage's 4x4 transform.
 */
public class GlLayer extends DisplayObject {
    private boolean glInitialized;

    public final void init() {
        // The flag is set before doInit, so code reached from doInit sees the layer as
        // initialised.
        this.glInitialized = true;
        this.doInit();
    }

    public boolean isGlInitialized() {
        return this.glInitialized;
    }

    public GlRenderer getRenderer() {
        // Only valid while the layer is on a stage.
        return this.getStage().renderer;
    }

    protected void doInit() {
    }

    public void doRender(float[] transform) {
    }

    protected void doDispose() {
    }

    @Override
    public void dispose() {
        // doDispose still sees the layer as initialised. Afterwards isGlInitialized reads false.
        this.doDispose();
        this.glInitialized = false;
        super.dispose();
    }

    /**
     * Binds the texture to the unit; filtering 2 is mipmapped (mipmaps made when stale, with the
     * texture's anisotropy), 1 is linear.
     */
    protected void bindBaseTexture(BaseTexture texture, int filtering, int unit) {
        // Binds first, because the calls below act on the texture bound to GL_TEXTURE_2D.
        texture.texture.bind(unit);
        int target = GLES20.GL_TEXTURE_2D;
        if (filtering == 2) {
            // Mipmaps are made once and reused until mipMapGenerated is cleared.
            if (!texture.mipMapGenerated) {
                GLES20.glGenerateMipmap(target);
                texture.mipMapGenerated = true;
            }
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            // GL_TEXTURE_MAX_ANISOTROPY_EXT
            GLES20.glTexParameterf(target, 0x84fe, texture.anisotropyLevel);
        } else {
            // Any filtering other than 2 gets plain linear, with no mipmaps.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
        // Magnification has no mipmap modes, so it is linear for both kinds.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }
}
