/*
 * Lists the input notations: three degree forms, Plus Code and geohash.
 */
package app.starpath.coords

enum class InputKind { DECIMAL, DMS, DDM, PLUS_CODE, GEOHASH }
