/*
 * README example: parses the coordinate text given as arguments and prints what was found and the
 * point in every output format.
 */
package app.starpath.coords.example

import app.starpath.coords.CoordinateParser
import app.starpath.coords.CoordinateResult
import app.starpath.coords.DegreeFormats

fun main(args: Array<String>) {
    when (val result = CoordinateParser.parse(args.joinToString(" "))) {
        is CoordinateResult.Failed -> println("Not understood: ${result.reason} ${result.detail ?: ""}".trim())
        is CoordinateResult.Found -> {
            val point = result.point
            println("Read as ${result.kind}${result.note?.let { " ($it)" } ?: ""}")
            println("Decimal:   ${CoordinateParser.formatDecimal(point)}")
            println("DMS:       ${DegreeFormats.dms(point)}")
            println("DDM:       ${DegreeFormats.ddm(point)}")
            println("Plus Code: ${CoordinateParser.formatPlusCode(point)}")
            println("Geohash:   ${CoordinateParser.formatGeohash(point)}")
        }
    }
}
