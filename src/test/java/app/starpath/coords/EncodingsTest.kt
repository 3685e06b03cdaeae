/*
 * Round-trips Geohash and PlusCode through encode and decode, checking case-insensitive decoding,
 * rejection of malformed input, and PlusCode's extraction of a code with its surrounding locality
 * text.
 */
package app.starpath.coords

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EncodingsTest {

    @Test
    fun geohashRoundTrip() {
        val hash = Geohash.encode(57.64911, 10.40744, 11)
        assertEquals("u4pruydqqvj", hash)
        val point = Geohash.decode(hash.uppercase())!!
        assertEquals(57.64911, point.latitude, 1e-5)
        assertEquals(10.40744, point.longitude, 1e-5)
        // Decoding gives null for a character outside the geohash alphabet and for a 13-character
        // string.
        assertNull(Geohash.decode("u4pa"))
        assertNull(Geohash.decode("u".repeat(13)))
    }

    @Test
    fun plusCodeRoundTripAndExtraction() {
        val code = PlusCode.encode(GeoPoint(-33.8688, 151.2093), 10)
        assertEquals("4RRH46J5+FP", code)
        val point = PlusCode.decode(code.lowercase())!!
        // The tolerance of 1.25e-4 degrees matches the cell size of a 10-digit code.
        assertEquals(-33.8688, point.latitude, 1.25e-4)
        assertEquals(151.2093, point.longitude, 1.25e-4)
        // A short code cannot be decoded on its own.
        assertNull(PlusCode.decode("46J5+FP"))
        assertEquals(ExtractedPlusCode("46J5+FP", "Sydney"), PlusCode.extract("Sydney 46j5+fp;"))
        assertTrue(PlusCode.isShort("46J5+FP"))
        assertFalse(PlusCode.isValid("4RRH46J5+F1"))
    }
}
