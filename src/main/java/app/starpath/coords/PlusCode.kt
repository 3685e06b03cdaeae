/*
 * Wraps the Open Location Code library to turn points into Plus Codes and codes back into centre
 * points, recovering short codes against a reference point and finding codes inside free text.
 * Every parsing entry first removes whitespace and uppercases, and library exceptions become null
 * or false.
 */
package app.starpath.coords

import com.google.openlocationcode.OpenLocationCode

/**
 * Thin wrapper over the open-location-code library centralizing encode/decode/recover and
 * extraction of codes from free text.
 */
object PlusCode {
    /** Default encoding precision. */
    const val DIGITS = 12

    /** Full or short code; we accept both (short needs a reference point to recover). */
    private val PLUS_CODE_REGEX =
        Regex("\\b([23456789CFGHJMPQRVWX]{4,8}\\+[23456789CFGHJMPQRVWX]{2,7})\\b", RegexOption.IGNORE_CASE)

    fun encode(point: GeoPoint, digits: Int = DIGITS): String =
        OpenLocationCode(point.latitude, point.longitude, digits).code

    /** Decode a *full* code to its centre point. Returns null if the code is invalid or short. */
    fun decode(text: String): GeoPoint? {
        val cleaned = normalize(text)
        if (cleaned.isEmpty()) return null
        val area = runCatching {
            val olc = OpenLocationCode(cleaned)
            // A short code yields null here rather than an area, so only full codes produce a
            // point.
            if (olc.isFull) olc.decode() else null
        }.getOrNull() ?: return null
        return GeoPoint.of(area.centerLatitude, area.centerLongitude)
    }

    /** Recover a *full* code from a short one given a reference point, then decode it. */
    fun recover(text: String, reference: GeoPoint): GeoPoint? {
        val cleaned = normalize(text)
        if (cleaned.isEmpty()) return null
        val full = runCatching {
            // Any exception from parsing or recovery gives null, and the recovered full code is
            // then decoded by decode, which normalizes it again.
            OpenLocationCode(cleaned).recover(reference.latitude, reference.longitude).code
        }.getOrNull() ?: return null
        return decode(full)
    }

    /**
     * Pull a Plus Code out of a raw string (e.g. the code at the start of
     * “CHFW+XFC, Riga”). Returns the code plus any leftover locality text.
     */
    fun extract(text: String): ExtractedPlusCode? {
        // Only the first match is used; the regex allows full and short shapes, and isValid then
        // rejects candidates the library does not accept.
        val match = PLUS_CODE_REGEX.find(text) ?: return null
        val code = normalize(match.value)
        if (!isValid(code)) return null
        // Trimming only touches the ends, so for "Riga CHFW+XFC" the locality is "Riga"; an empty
        // remainder becomes a null locality.
        val remaining = text.removeRange(match.range).trim(',', ' ', ';', '·', '\t', '\n')
        return ExtractedPlusCode(code, remaining.ifEmpty { null })
    }

    fun isValid(text: String): Boolean =
        runCatching { OpenLocationCode.isValidCode(normalize(text)) }.getOrDefault(false)

    fun isFull(text: String): Boolean =
        runCatching { OpenLocationCode(normalize(text)).isFull }.getOrDefault(false)

    fun isShort(text: String): Boolean =
        runCatching { OpenLocationCode(normalize(text)).isShort }.getOrDefault(false)

    // Codes are case-insensitive: strip whitespace, uppercase.
    private fun normalize(text: String): String =
        text.filterNot { it.isWhitespace() }.uppercase()
}
