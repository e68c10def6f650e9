package rs.weather.radar.foreca.model;

import kotlin.z.d.j_2;
import kotlin.z.d.q;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.b_2;
import kotlinx.serialization.g_2;
import kotlinx.serialization.o.f_2;
import kotlinx.serialization.p.c_2;
import kotlinx.serialization.p.d_2;
import kotlinx.serialization.p.e_2;
import kotlinx.serialization.q.d0;
import kotlinx.serialization.q.i1;
import kotlinx.serialization.q.r;
import kotlinx.serialization.q.w;
import kotlinx.serialization.q.z0;

/**
 * Six optional fields, each defaulting to 0. Element indexes are minLat 0, maxLat 1, minLon 2,
 * maxLon 3, minZoom 4 and maxZoom 5, and the descriptor, writer, constructor and reader must all
 * keep that order.
 */
@g_2
public final class Extent {
    public static final Companion Companion = new Companion(null);
    private double maxLat;
    private double maxLon;
    public int maxZoom;
    private double minLat;
    private double minLon;
    public int minZoom;

    public Extent() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(j_2 defaultConstructorMarker) {
            this();
        }

        public final b_2<Extent> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * A field holding 0 is written only when output.v returns true for its index, so a zero value
     * and an absent one can read back the same.
     */
    public static final void write$Self(Extent self, d_2 output, f_2 serialDesc) {
        q.f(self, "self");
        q.f(output, "output");
        q.f(serialDesc, "serialDesc");
        if (self.minLat != 0.0d || output.v(serialDesc, 0)) {
            output.z(serialDesc, 0, self.minLat);
        }
        if (self.maxLat != 0.0d || output.v(serialDesc, 1)) {
            output.z(serialDesc, 1, self.maxLat);
        }
        if (self.minLon != 0.0d || output.v(serialDesc, 2)) {
            output.z(serialDesc, 2, self.minLon);
        }
        if (self.maxLon != 0.0d || output.v(serialDesc, 3)) {
            output.z(serialDesc, 3, self.maxLon);
        }
        if (self.minZoom != 0 || output.v(serialDesc, 4)) {
            output.q(serialDesc, 4, self.minZoom);
        }
        if (self.maxZoom != 0 || output.v(serialDesc, 5)) {
            output.q(serialDesc, 5, self.maxZoom);
        }
    }

    public final double getMaxLat() {
        return this.maxLat;
    }

    public static void getMaxLat$annotations() {
    }

    public final double getMaxLon() {
        return this.maxLon;
    }

    public static void getMaxLon$annotations() {
    }

    public static void getMaxZoom$annotations() {
    }

    public final double getMinLat() {
        return this.minLat;
    }

    public static void getMinLat$annotations() {
    }

    public final double getMinLon() {
        return this.minLon;
    }

    public static void getMinLon$annotations() {
    }

    public static void getMinZoom$annotations() {
    }

    public final void setMaxLat(double maxLat) {
        this.maxLat = maxLat;
    }

    public final void setMaxLon(double maxLon) {
        this.maxLon = maxLon;
    }

    public final void setMinLat(double minLat) {
        this.minLat = minLat;
    }

    public final void setMinLon(double minLon) {
        this.minLon = minLon;
    }

    /**
     * Bit (1 << index) of seen0 marks element index as present, and a clear bit leaves the field
     * at 0. For example, seen0 = 33 (1 | 32) keeps only minLat and maxZoom.
     */
    public Extent(int seen0, double minLat, double maxLat, double minLon, double maxLon, int minZoom, int maxZoom, i1 $serializationConstructorMarker) {
        if ((seen0 & 1) != 0) {
            this.minLat = minLat;
        } else {
            this.minLat = 0;
        }
        if ((seen0 & 2) != 0) {
            this.maxLat = maxLat;
        } else {
            this.maxLat = 0;
        }
        if ((seen0 & 4) != 0) {
            this.minLon = minLon;
        } else {
            this.minLon = 0;
        }
        if ((seen0 & 8) != 0) {
            this.maxLon = maxLon;
        } else {
            this.maxLon = 0;
        }
        if ((seen0 & 16) != 0) {
            this.minZoom = minZoom;
        } else {
            this.minZoom = 0;
        }
        if ((seen0 & 32) != 0) {
            this.maxZoom = maxZoom;
        } else {
            this.maxZoom = 0;
        }
    }

    public static final class $serializer implements w<Extent> {
        public static final $serializer INSTANCE;
        private static final f_2 $$serialDesc;

        @Override
        public b_2<?>[] childSerializers() {
            // Slots follow the element indexes: four shared entries for the double coordinates,
            // then two for the integer zoom levels.
            b_2[] serializers = new b_2[6];
            r rVar = r.b;
            serializers[0] = rVar;
            serializers[1] = rVar;
            serializers[2] = rVar;
            serializers[3] = rVar;
            serializers[4] = d0.b;
            serializers[5] = d0.b;
            return serializers;
        }

        private $serializer() {
        }

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            // The 6 is the element count. A new field needs another k call, a childSerializers
            // slot, a constructor bit and a deserialize case, all at the same index.
            z0 _serialDesc = new z0("rs.weather.radar.foreca.model.Extent", $serializer, 6);
            _serialDesc.k("minLat", true);
            _serialDesc.k("maxLat", true);
            _serialDesc.k("minLon", true);
            _serialDesc.k("maxLon", true);
            _serialDesc.k("minZoom", true);
            _serialDesc.k("maxZoom", true);
            $$serialDesc = _serialDesc;
        }

        @Override
        public f_2 getDescriptor() {
            return $$serialDesc;
        }

        @Override
        public void serialize(kotlinx.serialization.p.f_2 encoder, Extent value) {
            q.f(encoder, "encoder");
            q.f(value, "value");
            f_2 serialDesc = $$serialDesc;
            d_2 output = encoder.c(serialDesc);
            Extent.write$Self(value, output, serialDesc);
            output.b(serialDesc);
        }

        @Override
        public Extent deserialize(e_2 decoder) {
            double minLat;
            double maxLat;
            double minLon;
            double maxLon;
            int minZoom;
            int maxZoom;
            int seen1;
            q.f(decoder, "decoder");
            f_2 serialDesc = $$serialDesc;
            c_2 input = decoder.c(serialDesc);
            // In this branch every element is read in index order. seen1 = Integer.MAX_VALUE sets
            // all bits, so the constructor keeps each value.
            if (input.y()) {
                minLat = input.z(serialDesc, 0);
                maxLat = input.z(serialDesc, 1);
                minLon = input.z(serialDesc, 2);
                maxLon = input.z(serialDesc, 3);
                minZoom = input.k(serialDesc, 4);
                maxZoom = input.k(serialDesc, 5);
                seen1 = Integer.MAX_VALUE;
            } else {
                // Starting from 0 means an element that never appears stays 0, and its bit stays
                // clear.
                seen1 = 0;
                maxZoom = 0;
                minZoom = 0;
                maxLon = 0.0;
                minLon = 0.0;
                maxLat = 0.0;
                minLat = 0.0;
                boolean done = false;
                while (!done) {
                    int decodeElementIndex = input.x(serialDesc);
                    switch (decodeElementIndex) {
                        // -1 ends the element loop.
                        case -1:
                            done = true;
                            continue;
                        case 0:
                            minLat = input.z(serialDesc, 0);
                            seen1 |= 1;
                            continue;
                        case 1:
                            maxLat = input.z(serialDesc, 1);
                            seen1 |= 2;
                            continue;
                        case 2:
                            minLon = input.z(serialDesc, 2);
                            seen1 |= 4;
                            continue;
                        case 3:
                            maxLon = input.z(serialDesc, 3);
                            seen1 |= 8;
                            continue;
                        case 4:
                            minZoom = input.k(serialDesc, 4);
                            seen1 |= 16;
                            continue;
                        case 5:
                            maxZoom = input.k(serialDesc, 5);
                            seen1 |= 32;
                            continue;
                        // An index outside 0..5 fails the whole decode rather than being skipped.
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // Runs after the loop has ended and before the object is built.
            input.b(serialDesc);
            return new Extent(seen1, minLat, maxLat, minLon, maxLon, minZoom, maxZoom, null);
        }

        @Override
        public b_2<?>[] typeParametersSerializers() {
            return w.a.b(this);
        }

        public Extent patch(e_2 decoder, Extent old) {
            q.f(decoder, "decoder");
            q.f(old, "old");
            return w.a.a(this, decoder, old);
        }
    }
}
