/*
 * Converts between latitude/longitude and base-32 geohash strings by repeatedly halving the
 * longitude and latitude ranges, alternating between them one bit at a time. encode packs five
 * bits into each output character, bounds replays the same halving from the characters to recover
 * the final cell, and decode returns that cell's centre.
 */
package app.starpath.coords

/**
 * Standard base-32 geohash.
 */
object Geohash {
    /**
     * The position of a character in this string is its 5-bit value.
     */
    const val ALPHABET = "0123456789bcdefghjkmnpqrstuvwxyz"

    fun encode(latitude: Double, longitude: Double, length: Int = 9): String {
        var latMin = -90.0
        var latMax = 90.0
        var lonMin = -180.0
        var lonMax = 180.0
        var evenBit = true // geohash starts with longitude
        val sb = StringBuilder(length)
        var bit = 0
        var ch = 0
        // A length of zero or less returns an empty string.
        while (sb.length < length) {
            if (evenBit) {
                val mid = (lonMin + lonMax) / 2
                if (longitude >= mid) {
                    // The first bit of each group lands in the highest of five positions; for
                    // (0.0, 0.0) the bits come out 1,1,0,0,0, giving 24 and the character s.
                    ch = ch or (1 shl (4 - bit))
                    lonMin = mid
                } else {
                    lonMax = mid
                }
            } else {
                val mid = (latMin + latMax) / 2
                if (latitude >= mid) {
                    ch = ch or (1 shl (4 - bit))
                    latMin = mid
                } else {
                    latMax = mid
                }
            }
            evenBit = !evenBit
            if (bit < 4) {
                bit++
            } else {
                sb.append(ALPHABET[ch])
                bit = 0
                ch = 0
            }
        }
        return sb.toString()
    }

    fun decode(geohash: String): GeoPoint? {
        val (latMin, lonMin, latMax, lonMax) = bounds(geohash) ?: return null
        return GeoPoint.of((latMin + latMax) / 2, (lonMin + lonMax) / 2)
    }

    /** Returns [latMin, lonMin, latMax, lonMax] or null if invalid. */
    fun bounds(geohash: String): DoubleArray? {
        // Empty input or input longer than 12 characters returns null, and uppercase input is
        // accepted through lowercase().
        if (geohash.isEmpty() || geohash.length > 12) return null
        var latMin = -90.0
        var latMax = 90.0
        var lonMin = -180.0
        var lonMax = 180.0
        var evenBit = true
        for (c in geohash.lowercase()) {
            val idx = ALPHABET.indexOf(c)
            if (idx < 0) return null
            for (n in 4 downTo 0) {
                // Reads the five bits most significant first, in the same order encode wrote them.
                val bitOn = (idx shr n) and 1 == 1
                if (evenBit) {
                    val mid = (lonMin + lonMax) / 2
                    if (bitOn) lonMin = mid else lonMax = mid
                } else {
                    val mid = (latMin + latMax) / 2
                    if (bitOn) latMin = mid else latMax = mid
                }
                evenBit = !evenBit
            }
        }
        return doubleArrayOf(latMin, lonMin, latMax, lonMax)
    }
}
