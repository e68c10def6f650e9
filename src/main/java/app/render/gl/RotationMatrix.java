/*
 * Builds a 3x3 rotation matrix in a nine-float array from Euler angles given in degrees,
 * converting them to radians and filling every entry from their sines and cosines.
 */
package app.render.gl;

public final class RotationMatrix {
	private float[] values = new float[9];

	/**
	 * Returns the backing array itself, so later setEulerRotation calls show through it.
	 */
	public final float[] getValues() {
		return this.values;
	}

	public final void setEulerRotation(float x, float y, float z) {
		float degToRad = ((float)Math.PI) / 180;
		x *= degToRad;
		y *= degToRad;
		z *= degToRad;
		float sx = (float)Math.sin(x);
		float cx = (float)Math.cos(x);
		float sy = (float)Math.sin(y);
		float cy = (float)Math.cos(y);
		float sz = (float)Math.sin(z);
		float cz = (float)Math.cos(z);

		this.values[0] = cx*cz - sx*sy*sz;
		this.values[1] = cz*sx + cx*sy*sz;
		this.values[2] = -cy*sz;
		this.values[3] = -cy*sx;
		this.values[4] = cx*cy;
		this.values[5] = sy;
		this.values[6] = cx*sz + cz*sx*sy;
		this.values[7] = sx*sz - cx*cz*sy;
		this.values[8] = cy*cz;
	}
}
