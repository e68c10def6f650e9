/*
 * Checks the GL math helpers against hand-computed values: vector accumulation, rotation and
 * normalization, an eased interpolation and an Euler rotation matrix.
 */
package app.render.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawingMathTest {
    @Test
    public void vector4AddAccumulatesBothVectors() {
        Vector4 offset = new Vector4();
        offset.add(new Vector2(1, 2), new Vector2(3, 4));
        // The call is made twice with (1,2) and (3,4), so the expected 2,4,6,8 shows that each
        // call adds both vectors into the four values rather than replacing them.
        offset.add(new Vector2(1, 2), new Vector2(3, 4));
        assertArrayEquals(new float[]{2, 4, 6, 8}, offset.getValues(), 0);
    }

    @Test
    public void vector2RotatesCounterClockwiseAndNormalizes() {
        // The angle is in degrees: (1,0) turned by 90 lands on (0,1), which is the
        // counterclockwise direction.
        Vector2 up = new Vector2(1, 0).rotate(90);
        assertEquals(0, up.getValues()[0], 1e-6);
        assertEquals(1, up.getValues()[1], 1e-6);

        Vector2 v = new Vector2(3, 4);
        v.normalize();
        // The length of (3,4) is 5, so dividing each value gives 0.6 and 0.8.
        assertArrayEquals(new float[]{0.6f, 0.8f}, v.getValues(), 1e-6f);
    }

    @Test
    public void smoothLerpEasesBetweenItsEnds() {
        // The expectations fit 10 * (3t^2 - 2t^3): at t = 0.25 that is 10 * 0.15625 = 1.5625, and
        // at 0.5 it is 5.
        assertEquals(1.5625, Easing.instance.smoothLerp(0, 10, 0.25f), 1e-5);
        assertEquals(5, Easing.instance.smoothLerp(0, 10, 0.5f), 1e-6);
        assertEquals(10, Easing.instance.smoothLerp(0, 10, 1), 1e-6);
    }

    @Test
    public void eulerRotationIsARotation() {
        RotationMatrix rot = new RotationMatrix();
        rot.setEulerRotation(30, 40, 50);
        // Zero angles set after non-zero ones must give the identity, so each call replaces the
        // matrix rather than composing with it.
        rot.setEulerRotation(0, 0, 0);
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1}, rot.getValues(), 1e-6f);
        // three non-zero angles: the matrix times its transpose is the identity
        rot.setEulerRotation(20, 40, 60);
        float[] m = rot.getValues();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dot = m[3 * i] * m[3 * j] + m[3 * i + 1] * m[3 * j + 1] + m[3 * i + 2] * m[3 * j + 2];
                assertEquals(i == j ? 1 : 0, dot, 1e-5f);
            }
        }
    }
}
