/*
 * Found holds the point, the matched format and an optional note; Failed holds a Reason and
 * optional detail, which CoordinateParser sets only for UNKNOWN_LOCALITY, to the locality text.
 */
package app.starpath.coords

/** Outcome of parsing free-form coordinate text. Failure is structured, never silent. */
sealed interface CoordinateResult {
    data class Found(val point: GeoPoint, val kind: InputKind, val note: String? = null) : CoordinateResult
    data class Failed(val reason: Reason, val detail: String? = null) : CoordinateResult

    enum class Reason {
        /** Not any recognised format. */
        INVALID,

        /** A short Plus Code with no locality text and no usable reference point. */
        SHORT_PLUS_CODE_NEEDS_REFERENCE,

        /** Locality text present but not in the known-city table; we refuse to guess. */
        UNKNOWN_LOCALITY,
    }
}
