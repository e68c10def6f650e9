/*
 * Stores four floats in an array that add folds two Vector2 values into, the first into slots 0
 * and 1 and the second into slots 2 and 3.
 */
package app.render.gl;

import kotlin.jvm.internal.Intrinsics;

/**
 * Four-component vector; add changes this object, multiply and subtract return new ones.
 */
public final class Vector4 {
	private float[] values = new float[4];

	public Vector4() {
		this(0.0f, 0.0f, 0.0f, 0.0f);
	}

	public Vector4(float x, float y, float z, float w) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
		this.values[3] = w;
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public final float[] getValues() {
		return this.values;
	}

	/**
	 * Indexes outside 0..3 throw ArrayIndexOutOfBoundsException.
	 */
	public final float getComponent(int index) {
		return this.values[index];
	}

	public final Vector4 add(Vector2 a, Vector2 b) {
		Intrinsics.checkNotNullParameter(a, "a");
		Intrinsics.checkNotNullParameter(b, "b");
		this.values[0] += a.getValues()[0];
		this.values[1] += a.getValues()[1];
		this.values[2] += b.getValues()[0];
		this.values[3] += b.getValues()[1];
		return this;
	}

	public final Vector4 multiply(float scale) {
		return new Vector4(this.values[0]*scale, this.values[1]*scale, this.values[2]*scale, this.values[3]*scale);
	}

	/**
	 * Subtracts the same scalar from every slot: (1, 2, 3, 4) minus 1 gives (0, 1, 2, 3).
	 */
	public final Vector4 subtract(float value) {
		return new Vector4(this.values[0] - value, this.values[1] - value, this.values[2] - value, this.values[3] - value);
	}
}
