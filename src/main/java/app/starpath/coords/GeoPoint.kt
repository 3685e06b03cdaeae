/*
 * A latitude/longitude pair in decimal degrees. of is the checked way in: it gives null for NaN or
 * for values outside -90..90 and -180..180, so parsers can turn bad input into a failure.
 */
package app.starpath.coords

data class GeoPoint(val latitude: Double, val longitude: Double) {
    companion object {
        fun of(latitude: Double, longitude: Double): GeoPoint? =
            if (latitude in -90.0..90.0 && longitude in -180.0..180.0) GeoPoint(latitude, longitude) else null
    }
}
