/*
 * Checks that decoding an Extent from JSON that has only some fields leaves the rest at 0.
 * Encoding and decoding again must keep the decoded values, a value set afterwards and those
 * zeros.
 */
package rs.weather.radar.foreca.model;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;

import org.junit.Test;

public class ExtentTest {
    @Test
    public void decodesPresentFieldsAndRoundTrips() {
        Extent extent = Json.Default.decodeFromString(Extent.Companion.serializer(), "{\"minLat\":12.5,\"maxZoom\":7}");
        assertEquals(12.5, extent.getMinLat(), 0);
        assertEquals(7, extent.maxZoom);
        assertEquals(0, extent.getMaxLat(), 0);
        assertEquals(0, extent.minZoom);

        // Set after decoding, so the round trip also covers a negative, fractional value.
        extent.setMaxLon(-3.25);
        String json = Json.Default.encodeToString(Extent.Companion.serializer(), extent);
        Extent copy = Json.Default.decodeFromString(Extent.Companion.serializer(), json);
        assertEquals(12.5, copy.getMinLat(), 0);
        assertEquals(-3.25, copy.getMaxLon(), 0);
        assertEquals(7, copy.maxZoom);
        assertEquals(0, copy.minZoom);
    }
}
