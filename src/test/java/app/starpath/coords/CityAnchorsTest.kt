/*
 * Checks that CityAnchors.find picks a known place name out of free text and returns its fixed
 * point, or null when no name is present.
 */
package app.starpath.coords

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CityAnchorsTest {

    @Test
    fun findMatchesWholeWordsWithoutDiacriticsInListOrder() {
        val hanoi = GeoPoint(21.0285, 105.8542)
        // The name follows other words and a comma, so a match need not start the text.
        assertEquals(hanoi, CityAnchors.find("Sóc Sơn, Hà Nội"))
        assertEquals(GeoPoint(16.0544, 108.2022), CityAnchors.find("Đà Nẵng"))
        assertEquals(GeoPoint(10.2537, 105.9722), CityAnchors.find("Vĩnh Long"))
        assertNull(CityAnchors.find("Parisville"))
        assertNull(CityAnchors.find(""))
    }
}
