/*
 * Two-component float vector in which add changes and returns this object for chaining, scale and
 * rotate return new vectors, and normalize rescales in place.
 */
package app.render.gl;

import kotlin.jvm.internal.Intrinsics;

public final class Vector2 {
	private float[] values = new float[2];

	public Vector2() {
		this(0.0f, 0.0f);
	}

	public Vector2(float x, float y) {
		this.values[0] = x;
		this.values[1] = y;
	}

	public final float[] getValues() {
		return this.values;
	}

	public final float getX() {
		return this.values[0];
	}

	public final Vector2 add(Vector2 vec) {
		Intrinsics.checkNotNullParameter(vec, "vec");
		this.values[0] += vec.values[0];
		this.values[1] += vec.values[1];
		return this;
	}

	public final Vector2 scale(float factor) {
		return new Vector2(this.values[0]*factor, this.values[1]*factor);
	}

	/**
	 * Rotates counterclockwise by degrees, e.g. (1, 0) rotated by 90 gives about (0, 1).
	 */
	public final Vector2 rotate(float angle) {
		float rad = angle*((float)Math.PI)/180;
		float sinv = (float)Math.sin(rad);
		float cosv = (float)Math.cos(rad);

		float x0 = this.values[0];
		float y0 = this.values[1];
		return new Vector2 (x0*cosv - y0*sinv, x0*sinv + y0*cosv);
	}

	public final void normalize() {
		// A zero-length vector makes len infinite and both components NaN.
		float len = (float)(1.0 / Math.sqrt(this.values[0]*this.values[0] + this.values[1]*this.values[1]));
		this.values[0] *= len;
		this.values[1] *= len;
	}
}
