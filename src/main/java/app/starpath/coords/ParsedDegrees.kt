package app.starpath.coords

/** Result of degree-form parsing. */
data class ParsedDegrees(val point: GeoPoint, val kind: DegreeKind)
