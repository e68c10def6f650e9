package app.render.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import lib.android.Logger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Texture {
    private int target;
    private int internalFormat;
    private int width;
    private int height;

    private int[] textureIds = new int[1];
    private String path;

    public Texture(Context context, String filePath, boolean mipmap, boolean anisotropicFilter, boolean wrap) {
        super();
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            // Set first, so bind and delete have a target even when decoding fails.
            this.target = GLES20.GL_TEXTURE_2D;
            this.path = filePath;
            InputStream stream;
            String assetsPrefix = "assets://";
            if (StringsKt.startsWith(filePath, assetsPrefix, false)) {
                String relativePath = StringsKt.removePrefix(filePath, assetsPrefix);
                stream = context.getAssets().open(relativePath);
                Intrinsics.checkNotNullExpressionValue(stream, "context.assets.open(relativePath)");
            } else {
                File file = new File(filePath);
                stream = new FileInputStream(file);
            }

            Bitmap bitmap;
            try {
                bitmap = decodeBitmap(stream);
            } finally {
                // The stream is closed whether decoding returns or throws.
                stream.close();
            }

            this.uploadBitmap(bitmap, mipmap, anisotropicFilter, wrap);
        }
        catch (Throwable thrown) {
            // I/O failures propagate unchanged without a throws clause
            throw rethrow(thrown);
        }
    }

    private Bitmap decodeBitmap(InputStream stream) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT >= 19) {
            // Keeps color channels unscaled by alpha, so the texture holds straight alpha; older
            // versions skip the option.
            options.inPremultiplied = false;
        }
        bitmap = BitmapFactory.decodeStream(stream, null, options);
        return bitmap;
    }

    private void uploadBitmap(Bitmap bitmap, boolean mipmap, boolean anisotropicFilter, boolean wrap) {
        if (bitmap == null) {
            Logger.log("ERROR: Couldn't find " + this.path + " texture");
            return;
        }

        this.target = GLES20.GL_TEXTURE_2D;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.internalFormat = GLES20.GL_RGBA;
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            this.internalFormat = GLES20.GL_LUMINANCE;
        }
        else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            this.internalFormat = GLES20.GL_RGB; // uploaded as GL_UNSIGNED_SHORT_5_6_5
        }

        // Sized at 4 bytes per pixel, e.g. 800x600 needs 1,920,000 bytes, enough for ARGB_8888 and
        // more than smaller configs fill.
        ByteBuffer bb = ByteBuffer.allocate(this.width * this.height * 4);
        bitmap.copyPixelsToBuffer(bb);
        // copyPixelsToBuffer advances the position, so it is reset before GL reads from the start.
        bb.rewind();
        this.uploadBuffer(bb, mipmap, anisotropicFilter, wrap);
    }

    private void uploadBuffer(ByteBuffer bb, boolean mipmap, boolean anisotropicFilter, boolean wrap) {
        // create the texture
        GLES20.glGenTextures(1, this.textureIds, 0);
        GLES20.glBindTexture(this.target, this.textureIds[0]);
        // RGB textures take packed 5_6_5 shorts to match RGB_565 pixels; every other format is
        // read as unsigned bytes.
        GLES20.glTexImage2D(this.target, 0, this.internalFormat, this.width, this.height, 0, this.internalFormat, this.internalFormat == GLES20.GL_RGB ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, bb);

        // filtering
        if (mipmap) {
            float maxAnisotropy = 1.0f;
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
            // Runs after level 0 is uploaded, since the mip chain is built from it.
            GLES20.glGenerateMipmap(this.target);

            if (anisotropicFilter) {
                float f[] = new float[1];
                GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, f, 0);
                maxAnisotropy = f[0];
                // The level is capped at 8: a device maximum of 16 gives 8, a maximum of 4 gives
                // 4.
                GLES20.glTexParameterf(this.target, GLES11Ext.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.min(maxAnisotropy, 8));
            }

        } else {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }

        // When wrap is false, the wrap modes keep GL's default of repeat.
        if (wrap) {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        // unbind
        GLES20.glBindTexture(this.target, 0);
    }

    public final void bind(int textureUnit) {
        // textureUnit is an offset from GL_TEXTURE0, so 1 selects GL_TEXTURE1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(this.target, this.textureIds[0]);
    }

    public final void delete() {
        GLES20.glDeleteTextures(1, this.textureIds, 0);
        // Zeroing the id makes later bind calls bind texture 0 instead of the deleted name.
        this.textureIds[0] = 0;
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, escape unchanged; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
