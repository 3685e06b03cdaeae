/*
 * Turns one line of coordinate text into a CoordinateResult, either for a format the caller picked
 * or by trying formats in a fixed order: Plus Code, then bare geohash, then the degree formats
 * handled by DegreeFormats. Each format's parser returns Found or a Failed reason, and parse
 * decides whether that failure is final or falls through. Short Plus Codes are completed against a
 * CityAnchors point when locality text is present, otherwise against the caller's reference. The
 * format functions produce a fixed, locale-independent layout.
 */
package app.starpath.coords

import java.util.Locale

/**
 * Offline parser for decimal, DD°MM′SS″, DD°MM.MMM′, Plus Code and geohash input. A short Plus
 * Code with no locality and no reference point yields a structured "needs reference" result
 * rather than an arbitrary recovery.
 */
object CoordinateParser {

    /** Geohash alphabet without a,i,l,o. */
    private val geohashRegex = Regex("[0-9bcdefghjkmnpqrstuvwxyz]{1,12}", RegexOption.IGNORE_CASE)

    // A bare geohash must look like one: at least one digit and one letter, 4 to 12 characters.
    private val bareGeohashRegex =
        Regex("(?=.*[0-9])(?=.*[a-z])[0-9bcdefghjkmnpqrstuvwxyz]{4,12}", RegexOption.IGNORE_CASE)

    /**
     * @param reference optional anchor for short Plus Codes.
     * @param preferred when a format is selected, parse that format only.
     */
    fun parse(
        text: String,
        preferred: InputKind? = null,
        reference: GeoPoint? = null,
    ): CoordinateResult {
        // Blank input and text over 200 characters fail as INVALID before any format is tried.
        val trimmed = text.trim()
        if (trimmed.isEmpty() || trimmed.length > 200) return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)

        // geo: URIs: keep the coordinate part, drop parameters and query.
        val input = if (trimmed.startsWith("geo:", ignoreCase = true)) {
            // For "geo:21.0285,105.8542?z=10" or "geo:21.0285,105.8542;u=35", only
            // "21.0285,105.8542" is kept for parsing.
            trimmed.substring(4).substringBefore('?').substringBefore(';').trim()
        } else {
            trimmed
        }

        // A chosen format is final: its parser's result is returned as is, with no fallback to the
        // other formats.
        if (preferred != null) {
            return when (preferred) {
                InputKind.DECIMAL, InputKind.DMS, InputKind.DDM -> parseDegrees(input, preferred)
                InputKind.PLUS_CODE -> parsePlusCode(input, reference)
                InputKind.GEOHASH -> parseGeohash(input, explicit = true)
            }
        }

        // Unforced: a Plus Code is tried first. A short code that lacks its locality or a
        // reference is reported as such; an invalid one falls through to the other formats.
        if (PlusCode.extract(input) != null) {
            val plusResult = parsePlusCode(input, reference)
            if (plusResult is CoordinateResult.Found) return plusResult
            if (plusResult is CoordinateResult.Failed &&
                (plusResult.reason == CoordinateResult.Reason.SHORT_PLUS_CODE_NEEDS_REFERENCE ||
                    plusResult.reason == CoordinateResult.Reason.UNKNOWN_LOCALITY)
            ) return plusResult
        }

        // The bare pattern needs both a digit and a letter, so "w3gv" is tried while "12345" or
        // "paris" go straight to degrees; a geohash that fails to decode also falls through.
        if (bareGeohashRegex.matches(input)) {
            val hashResult = parseGeohash(input, explicit = false)
            if (hashResult is CoordinateResult.Found) return hashResult
        }

        // Otherwise fall back to the degree formats.
        val degrees = DegreeFormats.parse(input)
            ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        // The kind comes from the degree parser's own result, mapped by toInputKind.
        return CoordinateResult.Found(degrees.point, degrees.kind.toInputKind())
    }

    // --- formatters: invariant-locale fixed forms ---

    // Five fixed decimal places; a negative zero would print as "-0.00000" and is shown as "0.00000".
    private fun formatDecimalPart(value: Double): String {
        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale; rounding a
        // small negative such as -0.000001 is what yields "-0.00000".
        val s = "%.5f".format(Locale.ROOT, value)
        return if (s == "-0.00000") "0.00000" else s
    }

    fun formatDecimal(point: GeoPoint): String =
        "${formatDecimalPart(point.latitude)}, ${formatDecimalPart(point.longitude)}"

    fun formatPlusCode(point: GeoPoint): String = PlusCode.encode(point)

    fun formatGeohash(point: GeoPoint): String = Geohash.encode(point.latitude, point.longitude)

    // --- internals ---

    private fun parseDegrees(input: String, preferred: InputKind): CoordinateResult {
        val parsed = DegreeFormats.parse(input) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        val kind = parsed.kind.toInputKind()
        // Text that parses only as another degree kind fails, for example decimal text with DMS
        // preferred.
        if (kind != preferred) return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        return CoordinateResult.Found(parsed.point, kind)
    }

    private fun parsePlusCode(input: String, reference: GeoPoint?): CoordinateResult {
        val (code, locality) = PlusCode.extract(input) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)

        // A full code decodes on its own; locality text, if any, only goes into the note.
        if (PlusCode.isFull(code)) {
            val point = PlusCode.decode(code) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
            val note = locality?.let { "Full Plus Code ($it)" }
            return CoordinateResult.Found(point, InputKind.PLUS_CODE, note)
        }

        // Short code with locality text: recover it against that locality's anchor.
        if (locality != null) {
            // Locality text takes priority, and reference is ignored on this path; an unmatched
            // locality fails with that text as detail.
            val anchor = CityAnchors.find(locality)
                ?: return CoordinateResult.Failed(CoordinateResult.Reason.UNKNOWN_LOCALITY, locality)
            val point = PlusCode.recover(code, anchor) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
            return CoordinateResult.Found(point, InputKind.PLUS_CODE, "Short Plus Code resolved for $locality")
        }

        // Without a locality, a short code needs an explicit reference point.
        val ref = reference ?: return CoordinateResult.Failed(CoordinateResult.Reason.SHORT_PLUS_CODE_NEEDS_REFERENCE)
        // Reached only for a short code with no locality text.
        val point = PlusCode.recover(code, ref) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        return CoordinateResult.Found(point, InputKind.PLUS_CODE, "Short Plus Code completed near reference point")
    }

    private fun parseGeohash(input: String, explicit: Boolean): CoordinateResult {
        val pattern = if (explicit) geohashRegex else bareGeohashRegex
        // An explicitly chosen geohash only needs 1 to 12 alphabet characters, so "u" is accepted
        // here although the bare pattern would reject it.
        if (!pattern.matches(input)) return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        val point = Geohash.decode(input) ?: return CoordinateResult.Failed(CoordinateResult.Reason.INVALID)
        return CoordinateResult.Found(point, InputKind.GEOHASH)
    }

    private fun DegreeKind.toInputKind() = when (this) {
        DegreeKind.DECIMAL -> InputKind.DECIMAL
        DegreeKind.DMS -> InputKind.DMS
        DegreeKind.DDM -> InputKind.DDM
    }
}
