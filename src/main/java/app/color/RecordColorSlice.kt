/*
 * One colored span of time, from start to end.
 */
package app.color

data class RecordColorSlice(
    val start: Long,
    val end: Long,
    val color: Int
)
