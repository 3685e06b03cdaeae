/*
 * Names the three notations a degree value can be written in.
 */
package app.starpath.coords

enum class DegreeKind { DECIMAL, DMS, DDM }
