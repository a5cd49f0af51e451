/*
 * An overlay position given as x and y within a Coords extent.
 */
package ui.osd

data class PositionPoint(
    val x: Float,
    val y: Float,
    val inCoords: Coords,
) {
    override fun toString(): String = "Point(x=$x, y=$y, inCoords=$inCoords)"
}
