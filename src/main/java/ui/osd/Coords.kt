/*
 * Holds a pair of maximum X and Y values.
 */
package ui.osd

data class Coords(val maxX: Int, val maxY: Int)
