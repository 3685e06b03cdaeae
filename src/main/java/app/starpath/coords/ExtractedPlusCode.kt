package app.starpath.coords

/**
 * A Plus Code pulled out of a raw input string, plus whatever place text remained
 * around it.
 */
data class ExtractedPlusCode(
    val code: String,
    /** Trimmed surrounding locality text, or null when the whole input was only a code. */
    val locality: String?,
)
