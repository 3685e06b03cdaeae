package app.starpath.coords

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DegreeFormatsTest {

    @Test
    fun formattersCarryRoundingAndDropTheSignOfZero() {
        assertEquals("13°00′00.0″ N 0°00′00.0″ E", DegreeFormats.dms(GeoPoint(12.99999, -0.000001)))
        assertEquals("S 33° 30.000 E 008° 15.000", DegreeFormats.ddm(GeoPoint(-33.5, 8.25)))
    }

    @Test
    fun parseSignsAndRejects() {
        // A typed minus signs the whole number, including "-0 30"; S forces negative.
        assertEquals(ParsedDegrees(GeoPoint(-0.5, -12.5), DegreeKind.DDM), DegreeFormats.parse("-0 30, -12 30"))
        assertEquals(-12.0, DegreeFormats.parse("12 S, 30 E")!!.point.latitude, 0.0)
        // Look-alike primes and degree signs are read as the plain ones.
        assertEquals(DegreeKind.DMS, DegreeFormats.parse("12º30′15″ N, 45°15′10″ E")!!.kind)
        assertEquals(ParsedDegrees(GeoPoint(12.0, 45.0), DegreeKind.DECIMAL), DegreeFormats.parse("12 45"))
        assertNull(DegreeFormats.parse("12 60, 45 10"))
        assertNull(DegreeFormats.parse("12 N, 45 N"))
        assertNull(DegreeFormats.parse("10, 181"))
    }
}
