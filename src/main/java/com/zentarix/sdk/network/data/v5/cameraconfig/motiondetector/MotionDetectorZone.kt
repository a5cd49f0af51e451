/*
 * Holds a columnsCount by rowsCount grid of flags stored flat in row-major order, so cell (column,
 * row) sits at index row * columnsCount + column. valueOf builds a grid from a '1'/'0' string, and
 * convertToString writes it back in the same order. get and set check bounds through withIndex.
 * equals and hashCode are overridden to compare the array by content, because the data class
 * defaults compare arrays by reference.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

/** Представляет область сработки **/
data class MotionDetectorZone(
        val columnsCount: Int,
        val rowsCount: Int,
        val data: Array<Boolean>
) {

    companion object {
        private const val CHECKED_CELL = '1'
        private const val EMPTY_CELL = '0'

        private fun zoneMapper(value: Boolean): String = if (value) CHECKED_CELL.toString() else EMPTY_CELL.toString()

        /**
         * E.g. 3 columns and 2 rows with "1010" checks indices 0 and 2, while indices 4 and 5 lie
         * past the string and stay unchecked. Characters past index 5 are ignored, and any
         * character other than '1' counts as unchecked.
         */
        internal fun valueOf(columnsCount: Int, rowsCount: Int, value: String): MotionDetectorZone {
            if (columnsCount <= 0 || rowsCount <= 0) {
                throw IllegalArgumentException("columnsCount and rowsCount must be natural numbers, " +
                        "received: columnsCount=$columnsCount, rowsCount=$rowsCount")
            }

            val data = Array(rowsCount * columnsCount) { index -> value.indices.contains(index) && value[index] == CHECKED_CELL }
            return MotionDetectorZone(columnsCount, rowsCount, data)
        }
    }

    constructor(columnsCount: Int, rowsCount: Int) : this(columnsCount, rowsCount, Array(columnsCount * rowsCount) { false })

    /**
     * E.g. with 4 columns, (column 1, row 2) maps to index 2 * 4 + 1 = 9.
     */
    private inline fun <T> withIndex(column: Int,
                                     row: Int,
                                     transformation: (Int) -> T): T {
        if (isValid(column, row)) {
            val index = row * columnsCount + column
            return transformation(index)
        } else {
            throw IllegalArgumentException("Column and row must fit grid size: " +
                    "column=$column, row=$row, grid=[$columnsCount, $rowsCount]")
        }
    }

    fun get(column: Int, row: Int): Boolean {
        return withIndex(column, row) { index -> data[index] }
    }

    fun set(column: Int, row: Int, value: Boolean) {
        withIndex(column, row) { index -> data[index] = value }
    }

    fun isValid(column: Int, row: Int): Boolean {
        return column >= 0 &&
                row >= 0 &&
                column < columnsCount &&
                row < rowsCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as MotionDetectorZone

        if (columnsCount != other.columnsCount) return false
        if (rowsCount != other.rowsCount) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = columnsCount
        result = 31 * result + rowsCount
        result = 31 * result + data.contentHashCode()
        return result
    }

    /**
     * Writes one character per array element, with no separators.
     */
    fun convertToString(): String = data.joinToString(separator = "", transform = ::zoneMapper)

    /**
     * Shows the grid as rows separated by newlines, e.g. 2x2 with only (1, 0) checked renders
     * "01\n00".
     */
    fun render(): String {
        return (0 until rowsCount).joinToString(separator = "\n") { row ->
            (0 until columnsCount).joinToString(separator = "") { column ->
                if (get(column, row)) CHECKED_CELL.toString() else EMPTY_CELL.toString()
            }
        }
    }

    /**
     * contentToString prints the cell values rather than the array reference.
     */
    override fun toString(): String {
        return "MotionDetectorZone(columnsCount=$columnsCount, rowsCount=$rowsCount, data=${data.contentToString()})"
    }
}
