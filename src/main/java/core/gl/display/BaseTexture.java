package core.gl.display;

import app.render.gl.Texture;

/**
 * A GL texture with the anisotropy level and mipmap state that GlLayer.bindBaseTexture applies.
 */
public class BaseTexture {
    public final Texture texture;
    /**
     * Package-private so GlLayer can read it. 1 means no anisotropic filtering.
     */
    int anisotropyLevel = 1;
    /**
     * False makes the next mipmapped bind generate mipmaps again.
     */
    boolean mipMapGenerated;

    public BaseTexture(Texture texture) {
        this.texture = texture;
    }

    public void setAnisotropyLevel(int level) {
        this.anisotropyLevel = level;
    }

    public void setMipMapGenerated(boolean generated) {
        this.mipMapGenerated = generated;
    }
}
