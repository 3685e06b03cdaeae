/*
 * Turns a GeoPoint into degree-minute-second or degree-decimal-minute text, and reads a pasted
 * latitude/longitude pair back into a ParsedDegrees with the notation it detected. parse
 * normalizes look-alike symbols and tries two whole-string regexes, one with hemisphere letters
 * before the numbers and one with them after. component turns each number's capture groups into a
 * signed value, and fromComponents orders the pair, validates it through GeoPoint.of and picks the
 * notation. Both formatters round to whole ticks before splitting into fields, so carries never
 * produce 60 minutes or 60 seconds.
 */
package app.starpath.coords

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Formats a [GeoPoint] for display, and parses latitude/longitude written as decimal degrees,
 * degrees + minutes, or degrees + minutes + seconds, signed or with a hemisphere letter.
 */
object DegreeFormats {

    // ----- Display -----

    fun dms(point: GeoPoint): String {
        // Example: latitude 12.5 gives 450000 tenths, so 12 degrees, 30 minutes and 0 seconds,
        // shown as 12°30′00.0″ N.
        val lat = dmsPart(point.latitude, 'N', 'S')
        val lon = dmsPart(point.longitude, 'E', 'W')
        return "$lat $lon"
    }

    fun ddm(point: GeoPoint): String {
        // Latitude pads degrees to 2 digits and longitude to 3, so longitude 8 prints as 008°.
        val lat = ddmPart(point.latitude, 'N', 'S', 2)
        val lon = ddmPart(point.longitude, 'E', 'W', 3)
        return "$lat $lon"
    }

    // ----- Parsing -----

    /**
     * Parses a pasted coordinate pair in degrees+minutes+seconds, degrees+minutes, or decimal
     * form. Returns null when the text isn't a parseable pair or is longer than 200 characters.
     * Each number may carry optional °, ' and " markers and a hemisphere letter (N/S/E/W) before
     * or after it; the two numbers may be separated by a comma, semicolon or whitespace.
     */
    fun parse(text: String): ParsedDegrees? {
        val s = normalize(text).trim()
        // Empty text and text over 200 characters are rejected before any regex runs.
        if (s.isNotEmpty() && s.length <= 200) {
            for (pattern in wholePairs) {
                // The first pattern that matches wins, so the hemisphere-before form is tried
                // first.
                pattern.matchEntire(s)?.let { return fromComponents(it.groupValues) }
            }
        }
        return null
    }

    // ----- Regex building blocks (alternation picks the matching group branch) -----

    private const val MINUTES_OR_SECONDS = "\\d{1,2}(?:\\.\\d{1,15})?"
    private const val DECIMALS = "\\.\\d{1,15}"
    /**
     * A fractional part is required here, so a bare "12" falls to the DEGREES branch; with no
     * minutes it is still classified as DECIMAL.
     */
    private const val DEGREES_DECIMAL = "[-+]?\\d{1,3}$DECIMALS"
    private const val DEGREES = "[-+]?\\d{1,3}"
    private const val HEMISPHERE = "[NSEWnsew]"

    /** Capture groups for one number: decimal degrees, or degrees, minutes and seconds. */
    private const val NUMBER = "(?:($DEGREES_DECIMAL)\\s*\u00B0?|($DEGREES)\\s*\u00B0?" +
        "(?:\\s*($MINUTES_OR_SECONDS)\\s*'?(?:\\s*($MINUTES_OR_SECONDS)\\s*\"?)?)?)"

    /**
     * The trailing empty group gives both forms six groups: letter before, decimal degrees, whole
     * degrees, minutes, seconds, letter after. component's offsets rely on this layout.
     */
    private const val LETTER_BEFORE = "($HEMISPHERE)\\s*$NUMBER()"
    private const val LETTER_AFTER = "()$NUMBER\\s*($HEMISPHERE)?"

    // The second number can't start right after a digit of the first, so "12 45" is never
    // split into 12° 4′ and 5.
    private val wholePairs: List<Regex> = listOf(
        "$LETTER_BEFORE\\s*[,;]?\\s*$LETTER_BEFORE",
        "$LETTER_AFTER\\s*[,;]?\\s*(?!(?<=\\d)\\d)$LETTER_AFTER",
    ).map { Regex(it) }

    /** One parsed number and what we know about it. */
    private data class Component(
        val value: Double,
        val hemisphere: Char?,
        val hasMinutes: Boolean,
        val hasSeconds: Boolean,
    )

    /** Reads one number from its six capture groups starting at index [i]. */
    private fun component(groups: List<String>, i: Int): Component? {
        // At most one of the hemisphere-first and hemisphere-last captures is non-empty.
        val letter = if (groups[i].isEmpty()) groups[i + 5] else groups[i]
        // An empty letter capture gives a null hemisphere.
        val hemisphere = letter.firstOrNull()?.uppercaseChar()
        val decimal = groups[i + 1]
        val hasMinutes = groups[i + 3].isNotEmpty()
        val hasSeconds = groups[i + 4].isNotEmpty()
        val magnitude = if (decimal.isNotEmpty()) {
            decimal.toDoubleOrNull() ?: return null
        } else {
            val deg = groups[i + 2].toDoubleOrNull() ?: return null
            val min = groups[i + 3].toDoubleOrNull() ?: 0.0
            val sec = groups[i + 4].toDoubleOrNull() ?: 0.0
            // Minutes and seconds of 60 or more make the whole parse fail.
            if (min >= 60.0 || sec >= 60.0) return null
            // Example: "-12 30" gives 12 + 30/60 = 12.5, then -12.5. The minus is checked on the
            // text because "-0" parses to -0.0, and abs would lose it.
            val value = abs(deg) + min / 60.0 + sec / 3600.0
            // A leading minus on the degrees field signs the whole number.
            if (groups[i + 2].startsWith("-")) -value else value
        }
        // S or W forces a negative value whatever sign was typed, while N or E keeps the typed
        // sign, so "-12 N" stays -12.
        val value = if (hemisphere == 'S' || hemisphere == 'W') -abs(magnitude) else magnitude
        return Component(value, hemisphere, hasMinutes, hasSeconds)
    }

    private fun fromComponents(groups: List<String>): ParsedDegrees? {
        // groupValues[0] is the whole match, so the first number uses groups 1–6 and the second
        // uses 7–12.
        var first = component(groups, 1) ?: return null
        var second = component(groups, 7) ?: return null
        // A longitude-only hemisphere on the first number means the pair is swapped.
        if (first.hemisphere in setOf('E', 'W') && second.hemisphere in setOf('N', 'S', null)) {
            val tmp = first; first = second; second = tmp
        }
        // The latitude can't be E/W and the longitude can't be N/S.
        if (first.hemisphere in setOf('E', 'W') || second.hemisphere in setOf('N', 'S')) return null
        val point = GeoPoint.of(first.value, second.value) ?: return null
        val usesDegreeOnly = !first.hasMinutes && !second.hasMinutes
        // Seconds anywhere give DMS, else minutes anywhere give DDM, so "12 30, 45" counts as DDM.
        val detected = when {
            first.hasSeconds || second.hasSeconds -> DegreeKind.DMS
            !usesDegreeOnly -> DegreeKind.DDM
            else -> DegreeKind.DECIMAL
        }
        return ParsedDegrees(point, detected)
    }

    /** Maps look-alike spaces, primes, quotes and degree signs to plain ones. */
    private fun normalize(s: String): String = s
        .replace('\u00A0', ' ')
        .replace('\u202F', ' ')
        .replace('\u2032', '\'').replace('\u2019', '\'').replace('\u2018', '\'')
        .replace('\u2033', '"').replace('\u201D', '"').replace('\u201C', '"')
        .replace("''", "\"")
        .replace('\u00BA', '\u00B0').replace('\u02DA', '\u00B0')

    // ----- Field formatters -----
    // DMS reads D°MM′SS.S″ H; DDM reads H DD° MM.MMM with 2 degree digits for latitude and
    // 3 for longitude.

    private fun dmsPart(value: Double, positive: Char, negative: Char): String {
        // Rounding before the split carries cleanly: 12.99999 gives 467999.64, which rounds to
        // 468000 and prints as 13°00′00.0″ rather than 12°59′60.0″.
        val tenths = (abs(value) * 36000.0).roundToLong() // 10th-of-a-second ticks
        val degrees = tenths / 36_000
        val minutes = (tenths % 36_000) / 600
        val seconds = tenths % 600
        val sec = "%02d.%d".format(Locale.ROOT, seconds / 10, seconds % 10)
        // A tiny negative value that rounds to zero is shown with the positive letter.
        val hemisphere = if (value >= 0 || tenths == 0L) positive else negative
        return "%d\u00B0%02d\u2032%s\u2033 %c".format(Locale.ROOT, degrees, minutes, sec, hemisphere)
    }

    private fun ddmPart(value: Double, positive: Char, negative: Char, degreeDigits: Int): String {
        // Example: -33.5 gives 2010000 ticks, which is 33 degrees, 30 minutes and 000 thousandths,
        // shown as S 33° 30.000.
        val milli = (abs(value) * 60000.0).roundToLong() // 1/1000′ ticks
        val degrees = milli / 60_000
        val minutes = (milli % 60_000) / 1000
        val thousandths = milli % 1000
        val min = "%02d.%03d".format(Locale.ROOT, minutes, thousandths)
        val hemisphere = if (value >= 0 || milli == 0L) positive else negative
        return "%c %0${degreeDigits}d\u00B0 %s".format(Locale.ROOT, hemisphere, degrees, min)
    }
}
