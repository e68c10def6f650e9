/*
 * Holds one shared Interpolator, reached through the static instance field, that blends floats
 * between two endpoints, either linearly or along a smoothstep curve whose blend factor is held to
 * 0..1.
 */
package app.render.gl;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Easing {
    public static final Interpolator instance = new Interpolator();

    public static final class Interpolator {
        private Interpolator() {
        }

        /**
         * No clamping here: a outside 0..1 extrapolates, so lerp(0, 10, 1.5) gives 15.
         */
        public final float lerp(float x, float y, float a) {
            return x + (y - x) * a;
        }

        public final float clamp01(float v) {
            if (v > 1) {
                return 1;
            } else if (v < 0) {
                return 0;
            }
            return v;
        }

        /**
         * a is clamped to 0..1 before the smoothstep curve; a = 0.5 gives 0.5*0.5*2 = 0.5.
         */
        public final float smoothLerp(float x, float y, float a) {
            a = clamp01(a);
            a = a * a * (3 - 2*a);
            return lerp(x, y, clamp01(a));
        }

        public /* synthetic */ Interpolator(DefaultConstructorMarker marker) {
            this();
        }
    }
}
