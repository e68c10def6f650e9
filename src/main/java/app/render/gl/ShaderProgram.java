/*
 * Builds one linked GL program from a single GLSL asset compiled twice, with stage and def macros
 * put in front, then sets uniforms on it by name. Every call needs a current GL context on the
 * calling thread. The setUniform calls act on the program in use, so use() must come first.
 */
package app.render.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lib.android.Logger;

/**
 * A GL program from one shader asset: the vertex shader is compiled with VERTEX defined and the
 * fragment shader with FRAGMENT, each with a #define per def. Attribute 0 is aPosition and 1 is
 * aTexCoord, as QuadDrawer feeds them.
 */
public final class ShaderProgram {
    private int program;

    public ShaderProgram(Context context, String assetPath, List<String> defs) {
        String source = readAsset(context, assetPath);
        StringBuilder header = new StringBuilder();
        // defs [FOG, RAIN] give the lines #define FOG and #define RAIN, one line per def.
        for (String def : defs) {
            header.append("#define ").append(def).append('\n');
        }
        // The define lines come before the asset text, so the asset cannot open with a #version
        // line, which GLSL requires to come first.
        int vertex = compile(GLES20.GL_VERTEX_SHADER, "#define VERTEX\n" + header + source);
        // GLSL ES fragment shaders have no default float precision, so mediump is declared here
        // for the asset's floats.
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, "#define FRAGMENT\nprecision mediump float;\n" + header + source);
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, vertex);
        GLES20.glAttachShader(this.program, fragment);
        // Attribute bindings take effect only at link time, so they must come before
        // glLinkProgram.
        GLES20.glBindAttribLocation(this.program, 0, "aPosition");
        GLES20.glBindAttribLocation(this.program, 1, "aTexCoord");
        GLES20.glLinkProgram(this.program);
        // Shaders that are still attached are only flagged for deletion and are freed together
        // with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
    }

    private static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset stops construction before any GL object is made.
            throw new IllegalStateException("Shader not found: " + path, e);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Shader id 0 means creation failed and has no log; otherwise a failed compile is logged
        // and the id is still returned.
        if (shader != 0 && status[0] == 0) {
            Logger.log("ShaderProgram", "compile error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private int location(String name) {
        // Looked up on every call; an unknown or unused name gives -1, and GL ignores uniform
        // calls at location -1.
        return GLES20.glGetUniformLocation(this.program, name);
    }

    public void use() {
        GLES20.glUseProgram(this.program);
    }

    public void dispose() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    public void setUniform1f(String name, float value) {
        GLES20.glUniform1f(this.location(name), value);
    }

    public void setUniform2fv(String name, float[] values, int count) {
        // count is the number of vec2 entries, read from values starting at index 0, so values
        // needs 2 * count floats.
        GLES20.glUniform2fv(this.location(name), count, values, 0);
    }

    public void setUniform3fv(String name, float[] values, int count) {
        GLES20.glUniform3fv(this.location(name), count, values, 0);
    }

    public void setUniform4fv(String name, float[] values, int count) {
        GLES20.glUniform4fv(this.location(name), count, values, 0);
    }

    public void setUniformMatrix3fv(String name, float[] values, int count) {
        // Transpose is false, so values must be in column-major order.
        GLES20.glUniformMatrix3fv(this.location(name), count, false, values, 0);
    }

    public void setUniformMatrix4fv(String name, float[] values, int count) {
        GLES20.glUniformMatrix4fv(this.location(name), count, false, values, 0);
    }
}
