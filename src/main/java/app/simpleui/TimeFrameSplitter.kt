/*
 * Resolves overlap and adjacency between two time-frame selections measured in minutes.
 * resolveIntersection asks decideOperation whether to cut or merge: a cut splits second around
 * first, and a merge returns one span. resolveAdjacency joins same-coloured neighbours and keeps
 * differently coloured ones apart.
 */
package app.simpleui

import com.zentarix.client.simpleui.views.TimeFrameView

internal open class TimeFrameSplitter : TimeFrameView.IntersectionStrategy {

    enum class Operation {
        CUT,
        MERGE
    }


    /**
     * Chooses CUT only when the colours differ and first does not cover second; a first that
     * covers second, or a matching colour, gives MERGE.
     */
    private fun decideOperation(first: TimeFrameView.Selection, second: TimeFrameView.Selection): Operation {
        if (first.color != second.color) {
            if (first.fromMinutes > second.fromMinutes || first.toMinutes < second.toMinutes) {
                return Operation.CUT
            }
        }

        return Operation.MERGE
    }

    override fun resolveIntersection(first: TimeFrameView.Selection, second: TimeFrameView.Selection): List<TimeFrameView.Selection> {
        // Excludes both ends: a second of 0–180 gives 1..179, so an edge of first that touches an
        // edge of second cuts nothing there.
        val secondRange = (second.fromMinutes + 1) until second.toMinutes

        return when (decideOperation(first, second)) {
            // Example: first red 60–120 and second blue 0–180 yield blue 0–60, red 60–120 and blue
            // 120–180; the membership check stops first being added twice.
            Operation.CUT -> {
                val result = mutableListOf<TimeFrameView.Selection>()

                if (first.fromMinutes in secondRange) {
                    result.add(second.copy(toMinutes = first.fromMinutes))
                    result.add(first)
                }

                if (first.toMinutes in secondRange) {
                    if (first !in result) {
                        result.add(first)
                    }

                    result.add(second.copy(fromMinutes = first.toMinutes))
                }

                result
            }
            // Keeps first's colour; the span covers both selections.
            Operation.MERGE -> listOf(first.copy(fromMinutes = minOf(first.fromMinutes, second.fromMinutes), toMinutes = maxOf(first.toMinutes, second.toMinutes)))
        }
    }

    override fun resolveAdjacency(first: TimeFrameView.Selection, second: TimeFrameView.Selection): Pair<TimeFrameView.Selection, TimeFrameView.Selection?> {
        return if (first.color != second.color) {
            first to second
        } else {
            first.copy(
                fromMinutes = minOf(first.fromMinutes, second.fromMinutes),
                toMinutes = maxOf(first.toMinutes, second.toMinutes)
            ) to null
        }
    }

}
