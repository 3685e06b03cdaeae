/*
 * Tests CoordinateParser.parse end to end: automatic detection of each input kind, a forced kind,
 * geo URIs, short Plus Codes completed by a locality or a reference point, rejection of bad text,
 * and the three formatters. Results are checked through found, which fails with the actual value
 * when parse did not return Found, and assertNear, which allows 1e-6 degrees.
 */
package app.starpath.coords

import app.starpath.coords.CoordinateResult.Failed
import app.starpath.coords.CoordinateResult.Found
import app.starpath.coords.CoordinateResult.Reason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoordinateParserTest {

    /**
     * The cast comes only after assertTrue, so a Failed result gives a readable assertion message
     * instead of a ClassCastException.
     */
    private fun found(result: CoordinateResult): Found {
        assertTrue("expected Found, got $result", result is Found)
        return result as Found
    }

    private fun assertNear(lat: Double, lon: Double, point: GeoPoint) {
        assertEquals(lat, point.latitude, 1e-6)
        assertEquals(lon, point.longitude, 1e-6)
    }

    @Test
    fun autoDetectsEachKind() {
        val decimal = found(CoordinateParser.parse(" -33.8688, 151.2093 "))
        assertEquals(InputKind.DECIMAL, decimal.kind)
        assertNear(-33.8688, 151.2093, decimal.point)

        // Latitude is 12 + 30/60 + 15.5/3600 = 12.5043055, and W makes 45 + 15/60 negative, giving
        // -45.25.
        val dms = found(CoordinateParser.parse("N 12 30 15.5, W 45 15"))
        assertEquals(InputKind.DMS, dms.kind)
        assertNear(12.5043055, -45.25, dms.point)

        // Hemisphere letters after the numbers and longitude first: the pair is swapped back.
        val ddm = found(CoordinateParser.parse("45 15 W, 12 30 N"))
        assertEquals(InputKind.DDM, ddm.kind)
        assertNear(12.5, -45.25, ddm.point)

        val plus = found(CoordinateParser.parse("7PH72VJ2+22"))
        assertEquals(InputKind.PLUS_CODE, plus.kind)
        assertNear(21.0300625, 105.8500625, plus.point)

        val hash = found(CoordinateParser.parse("u4pruydqqvj"))
        assertEquals(InputKind.GEOHASH, hash.kind)
        assertNear(57.64911, 10.40744, hash.point)
    }

    @Test
    fun preferredKindIsFinal() {
        assertEquals(InputKind.DMS, found(CoordinateParser.parse("12 30 15, 45 15 10", InputKind.DMS)).kind)
        // With a forced kind there is no fallback: decimal text under DMS fails instead of being
        // read as decimal.
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("12.5, 45.25", InputKind.DMS))
        // A single geohash character is accepted only when geohash was chosen.
        assertEquals(InputKind.GEOHASH, found(CoordinateParser.parse("u", InputKind.GEOHASH)).kind)
        // Without a preference, the same single letter is not taken as a geohash, so parse fails.
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("u"))
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("12.5, 45.25", InputKind.PLUS_CODE))
    }

    @Test
    fun geoUriKeepsOnlyTheCoordinates() {
        val result = found(CoordinateParser.parse("geo:21.0285,105.8542;u=35?z=10"))
        assertNear(21.0285, 105.8542, result.point)
    }

    @Test
    fun shortPlusCodeWithLocalityOrReference() {
        val withLocality = found(CoordinateParser.parse("2VJ2+22, Hà Nội"))
        assertNear(21.0300625, 105.8500625, withLocality.point)
        assertEquals("Short Plus Code resolved for Hà Nội", withLocality.note)

        val withReference = found(CoordinateParser.parse("2VJ2+22", reference = GeoPoint(21.0, 105.9)))
        assertNear(21.0300625, 105.8500625, withReference.point)

        // A short code with neither locality text nor a reference point cannot be completed, and
        // the reason says so.
        assertEquals(Failed(Reason.SHORT_PLUS_CODE_NEEDS_REFERENCE), CoordinateParser.parse("2VJ2+22"))
        // An unrecognised locality is reported with its text in detail.
        assertEquals(Failed(Reason.UNKNOWN_LOCALITY, "Atlantis"), CoordinateParser.parse("2VJ2+22 Atlantis"))
        // A full code keeps its own place; locality text only goes into the note.
        assertEquals("Full Plus Code (Sydney)", found(CoordinateParser.parse("7PH72VJ2+22 Sydney")).note)
    }

    @Test
    fun blankOrOverlongOrUnknownTextIsInvalid() {
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("   "))
        // Text of 201 characters is rejected even though it holds only digits.
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("1".repeat(201)))
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("paris"))
        // The numbers can be read, but latitude 91 is outside -90..90, so the result is still
        // INVALID.
        assertEquals(Failed(Reason.INVALID), CoordinateParser.parse("91, 10"))
    }

    @Test
    fun formatters() {
        val point = GeoPoint(21.0300625, 105.8500625)
        // formatDecimal prints five decimal places, and the second case shows a tiny negative
        // latitude printed as 0.00000 with no minus sign.
        assertEquals("21.03006, 105.85006", CoordinateParser.formatDecimal(point))
        assertEquals("0.00000, -1.50000", CoordinateParser.formatDecimal(GeoPoint(-0.000001, -1.5)))
        // formatPlusCode gives two more characters after the plus sign than the full code parsed
        // in autoDetectsEachKind.
        assertEquals("7PH72VJ2+22GC", CoordinateParser.formatPlusCode(point))
        assertEquals("w7er8smsv", CoordinateParser.formatGeohash(point))
    }
}
