/*
 * Maps free-form locality text to a fixed centre point from a built-in table, for completing short
 * Plus Codes. find normalizes the text once, then tests each table key in order as a whole-word
 * regex and returns the point of the first key that matches, or null when none does. Spelling
 * variants of one city, with and without the space, share one point, so either form of input
 * resolves to the same place.
 */
package app.starpath.coords

import java.text.Normalizer

/**
 * Short Plus Codes are resolved by anchoring on a locality's known coordinates: the code is
 * recovered against a city centre whose coordinates are our data, never taken from the code
 * itself. Anchors are matched as whole words against the normalized locality text, in list
 * order, with diacritics stripped.
 *
 * Only well-known localities live here. Unknown ones are not guessed at: the caller gets a
 * clear "unknown locality" result instead of a Plus Code silently resolved to the wrong place.
 */
object CityAnchors {

    /** Diacritic-free lowercase keys; the first one found in the text wins. */
    private val ANCHORS: List<Pair<String, GeoPoint>> = listOf(
        // --- Vietnam ---
        "ha noi" to GeoPoint(21.0285, 105.8542),
        "hanoi" to GeoPoint(21.0285, 105.8542),
        "ho chi minh" to GeoPoint(10.8231, 106.6297),
        "hochiminh" to GeoPoint(10.8231, 106.6297),
        "saigon" to GeoPoint(10.8231, 106.6297),
        "sai gon" to GeoPoint(10.8231, 106.6297),
        "da nang" to GeoPoint(16.0544, 108.2022),
        "danang" to GeoPoint(16.0544, 108.2022),
        "hai phong" to GeoPoint(20.8449, 106.6881),
        "haiphong" to GeoPoint(20.8449, 106.6881),
        "can tho" to GeoPoint(10.0452, 105.7469),
        "cantho" to GeoPoint(10.0452, 105.7469),
        "nha trang" to GeoPoint(12.2388, 109.1967),
        "nhatrang" to GeoPoint(12.2388, 109.1967),
        "hue" to GeoPoint(16.4637, 107.5909),
        "vung tau" to GeoPoint(10.3460, 107.0843),
        "vungtau" to GeoPoint(10.3460, 107.0843),
        "da lat" to GeoPoint(11.9404, 108.4583),
        "dalat" to GeoPoint(11.9404, 108.4583),
        "quy nhon" to GeoPoint(13.7830, 109.2197),
        "ha long" to GeoPoint(20.9505, 107.0734),
        "vinh long" to GeoPoint(10.2537, 105.9722),
        "vinh yen" to GeoPoint(21.3089, 105.6049),
        "vinh" to GeoPoint(18.6796, 105.6813),
        "soc son" to GeoPoint(21.2571, 105.8500),
        "bac ninh" to GeoPoint(21.1861, 106.0763),
        "thai nguyen" to GeoPoint(21.5928, 105.8442),
        // --- Europe ---
        "zurich" to GeoPoint(47.3769, 8.5417),
        "geneva" to GeoPoint(46.2044, 6.1432),
        "paris" to GeoPoint(48.8566, 2.3522),
        "london" to GeoPoint(51.5074, -0.1278),
        "berlin" to GeoPoint(52.5200, 13.4050),
        // --- Asia ---
        "tokyo" to GeoPoint(35.6762, 139.6503),
        "osaka" to GeoPoint(34.6937, 135.5023),
        "seoul" to GeoPoint(37.5665, 126.9780),
        "singapore" to GeoPoint(1.3521, 103.8198),
        "bangkok" to GeoPoint(13.7563, 100.5018),
        "kuala lumpur" to GeoPoint(3.1390, 101.6869),
        "jakarta" to GeoPoint(-6.2088, 106.8456),
        "manila" to GeoPoint(14.5995, 120.9842),
        "taipei" to GeoPoint(25.0330, 121.5654),
        "beijing" to GeoPoint(39.9042, 116.4074),
        "shanghai" to GeoPoint(31.2304, 121.4737),
        "hong kong" to GeoPoint(22.3193, 114.1694),
        "hongkong" to GeoPoint(22.3193, 114.1694),
        // --- Oceania ---
        "sydney" to GeoPoint(-33.8688, 151.2093),
        "melbourne" to GeoPoint(-37.8136, 144.9631),
        "auckland" to GeoPoint(-36.8485, 174.7633),
        // --- Americas ---
        "new york" to GeoPoint(40.7128, -74.0060),
        "san francisco" to GeoPoint(37.7749, -122.4194),
        "los angeles" to GeoPoint(34.0522, -118.2437),
        "chicago" to GeoPoint(41.8781, -87.6298),
        "toronto" to GeoPoint(43.6532, -79.3832),
        "vancouver" to GeoPoint(49.2827, -123.1207),
        "mexico city" to GeoPoint(19.4326, -99.1332),
        "sao paulo" to GeoPoint(-23.5505, -46.6333),
        "buenos aires" to GeoPoint(-34.6037, -58.3816),
        // --- Africa and Middle East ---
        "cairo" to GeoPoint(30.0444, 31.2357),
        "dubai" to GeoPoint(25.2048, 55.2708),
        "cape town" to GeoPoint(-33.9249, 18.4241),
        "praia" to GeoPoint(14.9330, -23.5133),
    )

    /** @return a known locality's centre contained in [localityText], or null. */
    fun find(localityText: String): GeoPoint? {
        // Normalizing the input lets every key stay plain ASCII: "Quận 1, Hồ Chí Minh" becomes
        // "quan 1, ho chi minh", which matches the "ho chi minh" key. Empty text normalizes to
        // empty, matches nothing, and null is returned.
        val haystack = normalize(localityText)
        // A regex is built for each key on every call, and Regex.escape keeps the key text
        // literal. Word boundaries stop a key matching inside a longer word, and list order
        // decides between several keys in one text: "Sóc Sơn, Hà Nội" normalizes to "soc son, ha
        // noi", and because "ha noi" comes before "soc son" in the table, the "ha noi" point is
        // returned.
        return ANCHORS.firstOrNull { (name, _) ->
            Regex("\\b${Regex.escape(name)}\\b").containsMatchIn(haystack)
        }?.second
    }

    /** Lowercase, diacritics stripped, đ→d. */
    private fun normalize(text: String): String {
        // Lowercasing comes first, then NFD splits each accented letter into a base letter plus
        // combining marks, so "ế" ends up as "e" once the marks are removed.
        val decomposed = Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD)
        // \p{M} removes every combining mark; đ has no NFD decomposition, so it survives mark
        // removal and needs its own replacement, turning "đà nẵng" into "da nang".
        return decomposed.replace("\\p{M}".toRegex(), "").replace('đ', 'd').replace('Đ', 'd')
    }
}
