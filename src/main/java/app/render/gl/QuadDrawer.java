/*
 * Draws one textured rectangle as a four-vertex triangle strip, refilling one direct float buffer
 * from the position and texture rectangles on every call and feeding it to vertex attributes 0 (x,
 * y) and 1 (u, v); a GL context must be current and the bound program must read those slots.
 */
package app.render.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.geom.Rectangle;

public final class QuadDrawer {
	private final int vertexCount = 4;
	private FloatBuffer vertexBuffer;

	public QuadDrawer() {
		// 4 floats per vertex times 4 vertices times 4 bytes per float gives 64 bytes, in native
		// byte order as GL reads it.
		ByteBuffer bytes = ByteBuffer.allocateDirect(4 * vertexCount * 4).order(ByteOrder.nativeOrder());
		this.vertexBuffer = bytes.asFloatBuffer();
	}

	public final void draw(Rectangle transform, Rectangle tex_transform) {
		Intrinsics.checkNotNullParameter(transform, "transform");
		Intrinsics.checkNotNullParameter(tex_transform, "tex_transform");
		// interleaved per vertex: position x, y followed by texture u, v
		float[] verts = {transform.getLeft(), transform.getTop(), tex_transform.getLeft(), tex_transform.getTop(),
				transform.getRight(), transform.getTop(), tex_transform.getRight(), tex_transform.getTop(),
				transform.getLeft(), transform.getBottom(), tex_transform.getLeft(), tex_transform.getBottom(),
				transform.getRight(), transform.getBottom(), tex_transform.getRight(), tex_transform.getBottom()};

		vertexBuffer.rewind();
		vertexBuffer.put(verts);
		vertexBuffer.rewind();

		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
		// With a 16-byte stride, starting at float 2 makes attribute 1 read the u, v pair of each
		// vertex.
		vertexBuffer.position(2);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(0);
	}
}
