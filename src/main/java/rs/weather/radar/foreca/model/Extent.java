/*
 * Holds a rectangle of latitude and longitude bounds plus a minimum and maximum zoom, and converts
 * it to and from any kotlinx.serialization format. Encoding runs from $serializer.serialize into
 * write$Self, which writes each of the six elements by its fixed index. Decoding runs through
 * $serializer.deserialize, which collects values together with a bitmask of the elements it saw,
 * then passes both to the bitmask constructor. Every element is optional, so anything absent from
 * the input ends up as 0. The index order minLat, maxLat, minLon, maxLon, minZoom, maxZoom is
 * shared by the descriptor, childSerializers, write$Self, deserialize and the constructor bits,
 * and must stay the same in all five.
 */
package rs.weather.radar.foreca.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

@Serializable
public final class Extent {
    /**
     * Singleton whose only job is to hand out the generated serializer.
     */
    public static final Companion Companion = new Companion(null);
    private double maxLat;
    private double maxLon;
    /**
     * The two zoom bounds are public fields with no getters or setters, while the four coordinates
     * go through accessors.
     */
    public int maxZoom;
    private double minLat;
    private double minLon;
    public int minZoom;

    /**
     * Leaves all six fields at 0, the same values that decoding gives to missing elements.
     */
    public Extent() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the one shared $serializer.INSTANCE, so every caller gets the same descriptor
         * and serializer.
         */
        public final KSerializer<Extent> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * A field holding 0 is written only when output.shouldEncodeElementDefault returns true for its index, so a zero value
     * and an absent one can read back the same.
     */
    public static final void write$Self(Extent self, CompositeEncoder output, SerialDescriptor serialDesc) {
        Intrinsics.checkNotNullParameter(self, "self");
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(serialDesc, "serialDesc");
        // Example: an Extent with minZoom = 3 and every other field 0, written to an encoder that
        // does not encode defaults, produces only element 4.
        if (self.minLat != 0.0d || output.shouldEncodeElementDefault(serialDesc, 0)) {
            output.encodeDoubleElement(serialDesc, 0, self.minLat);
        }
        if (self.maxLat != 0.0d || output.shouldEncodeElementDefault(serialDesc, 1)) {
            output.encodeDoubleElement(serialDesc, 1, self.maxLat);
        }
        if (self.minLon != 0.0d || output.shouldEncodeElementDefault(serialDesc, 2)) {
            output.encodeDoubleElement(serialDesc, 2, self.minLon);
        }
        if (self.maxLon != 0.0d || output.shouldEncodeElementDefault(serialDesc, 3)) {
            output.encodeDoubleElement(serialDesc, 3, self.maxLon);
        }
        if (self.minZoom != 0 || output.shouldEncodeElementDefault(serialDesc, 4)) {
            output.encodeIntElement(serialDesc, 4, self.minZoom);
        }
        if (self.maxZoom != 0 || output.shouldEncodeElementDefault(serialDesc, 5)) {
            output.encodeIntElement(serialDesc, 5, self.maxZoom);
        }
    }

    public final double getMaxLat() {
        return this.maxLat;
    }

    /**
     * These static $annotations methods have empty bodies and do nothing when called.
     */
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
     * Bit i of seen0 (value 1 << i) means element i was decoded. Example: seen0 = 5 = 1 | 4 takes
     * minLat and minLon from the arguments and sets the other four to 0. The marker argument is
     * not read.
     */
    public Extent(int seen0, double minLat, double maxLat, double minLon, double maxLon, int minZoom, int maxZoom, SerializationConstructorMarker $serializationConstructorMarker) {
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

    /**
     * Stateless serializer whose descriptor is built once, in the static initializer below.
     */
    public static final class $serializer implements GeneratedSerializer<Extent> {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor $$serialDesc;

        @Override
        public KSerializer<?>[] childSerializers() {
            // Slot i holds the serializer for element i: doubles at 0 to 3 and ints at 4 and 5.
            KSerializer[] serializers = new KSerializer[6];
            serializers[0] = DoubleSerializer.INSTANCE;
            serializers[1] = DoubleSerializer.INSTANCE;
            serializers[2] = DoubleSerializer.INSTANCE;
            serializers[3] = DoubleSerializer.INSTANCE;
            serializers[4] = IntSerializer.INSTANCE;
            serializers[5] = IntSerializer.INSTANCE;
            return serializers;
        }

        private $serializer() {
        }

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            // The 6 is the element count. A new field needs another addElement call, a childSerializers
            // slot, a constructor bit and a deserialize case, all at the same index.
            PluginGeneratedSerialDescriptor _serialDesc = new PluginGeneratedSerialDescriptor("rs.weather.radar.foreca.model.Extent", $serializer, 6);
            // The true flag marks an element as optional, so input without it still decodes, and
            // the constructor sets that field to 0.
            _serialDesc.addElement("minLat", true);
            _serialDesc.addElement("maxLat", true);
            _serialDesc.addElement("minLon", true);
            _serialDesc.addElement("maxLon", true);
            _serialDesc.addElement("minZoom", true);
            _serialDesc.addElement("maxZoom", true);
            $$serialDesc = _serialDesc;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        @Override
        public void serialize(Encoder encoder, Extent value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = $$serialDesc;
            // write$Self must run between beginStructure and endStructure so that the elements are
            // framed as one object.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            Extent.write$Self(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public Extent deserialize(Decoder decoder) {
            double minLat;
            double maxLat;
            double minLon;
            double maxLon;
            int minZoom;
            int maxZoom;
            int seen1;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = $$serialDesc;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            // A format that returns true here supplies every element in index order, so all six
            // are read directly and no indices are asked for.
            if (input.decodeSequentially()) {
                minLat = input.decodeDoubleElement(serialDesc, 0);
                maxLat = input.decodeDoubleElement(serialDesc, 1);
                minLon = input.decodeDoubleElement(serialDesc, 2);
                maxLon = input.decodeDoubleElement(serialDesc, 3);
                minZoom = input.decodeIntElement(serialDesc, 4);
                maxZoom = input.decodeIntElement(serialDesc, 5);
                // Integer.MAX_VALUE has all six low bits set, so the constructor takes every
                // decoded value.
                seen1 = Integer.MAX_VALUE;
            } else {
                // Indexed path: elements may come in any order or be missing, so each one starts
                // at its default and the mask starts empty.
                seen1 = 0;
                maxZoom = 0;
                minZoom = 0;
                maxLon = 0.0;
                minLon = 0.0;
                maxLat = 0.0;
                minLat = 0.0;
                boolean done = false;
                while (!done) {
                    int decodeElementIndex = input.decodeElementIndex(serialDesc);
                    switch (decodeElementIndex) {
                        // -1 is the decoder's end-of-structure signal and ends the loop.
                        case -1:
                            done = true;
                            continue;
                        case 0:
                            minLat = input.decodeDoubleElement(serialDesc, 0);
                            // Each case ORs in its own bit. Example: input holding only maxZoom
                            // and minLat ends with seen1 = 32 | 1 = 33.
                            seen1 |= 1;
                            continue;
                        case 1:
                            maxLat = input.decodeDoubleElement(serialDesc, 1);
                            seen1 |= 2;
                            continue;
                        case 2:
                            minLon = input.decodeDoubleElement(serialDesc, 2);
                            seen1 |= 4;
                            continue;
                        case 3:
                            maxLon = input.decodeDoubleElement(serialDesc, 3);
                            seen1 |= 8;
                            continue;
                        case 4:
                            minZoom = input.decodeIntElement(serialDesc, 4);
                            seen1 |= 16;
                            continue;
                        case 5:
                            maxZoom = input.decodeIntElement(serialDesc, 5);
                            seen1 |= 32;
                            continue;
                        default:
                            // An index outside 0 to 5 aborts decoding with UnknownFieldException
                            // rather than being skipped.
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // The structure is closed before the object is built, so the decoder is finished even
            // when some elements were missing.
            input.endStructure(serialDesc);
            return new Extent(seen1, minLat, maxLat, minLon, maxLon, minZoom, maxZoom, null);
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        public Extent patch(Decoder decoder, Extent old) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            Intrinsics.checkNotNullParameter(old, "old");
            // Delegates to the library default for patch and has no Extent-specific logic.
            return GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
        }
    }
}
