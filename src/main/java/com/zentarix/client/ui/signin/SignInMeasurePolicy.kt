/*
 * Lays out up to five children, found by layout id, as one horizontally centered column: logo,
 * banner, header, main content, then cloud description. Each child is measured with zero minimum
 * size, so it keeps its own size instead of being stretched. Measuring adds heights and gaps into
 * currentY, and placing walks the same order with actualY, reusing those gaps.
 */
package com.zentarix.client.ui.signin

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp

object SignInMeasurePolicy : MeasurePolicy {

    /**
     * first throws NoSuchElementException when no child has id Banner or MainContent, while
     * missing Logo, Header or CloudDescription children are skipped.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        val logoPlaceable = measurables.find { it.layoutId == "Logo" }?.measure(looseConstraints)
        var currentY = (logoPlaceable?.measuredHeight ?: 0)

        val bannerPlaceable = measurables.first { it.layoutId == "Banner" }.measure(looseConstraints)
        currentY += bannerPlaceable.measuredHeight

        val headerPlaceable = measurables.find { it.layoutId == "Header" }?.measure(looseConstraints)
        val headerSpacing = if (headerPlaceable != null) {
            // Aims to put the header's top 54.dp below the banner's top, ignoring the logo: a
            // 40.dp banner gives a 14.dp gap unless the floor is larger.
            val offsetFromTop = 54.dp.roundToPx()
            maxOf(
                offsetFromTop - bannerPlaceable.measuredHeight,
                (24.dp - signInVerticalPadding).roundToPx()
            )
        } else {
            0
        }
        currentY += headerSpacing + (headerPlaceable?.measuredHeight ?: 0)

        val mainPlaceable = measurables.first { it.layoutId == "MainContent" }.measure(looseConstraints)
        val mainSpacing = if (headerPlaceable != null) {
            // With a header, the main content sits a fixed 48.dp below it; without one, the gap
            // aims for 24.dp below the banner's top, with the same floor.
            48.dp.roundToPx()
        } else {
            maxOf(
                24.dp.roundToPx() - bannerPlaceable.measuredHeight,
                (24.dp - signInVerticalPadding).roundToPx()
            )
        }
        currentY += mainSpacing + mainPlaceable.measuredHeight

        val cloudPlaceable = measurables.find { it.layoutId == "CloudDescription" }?.measure(looseConstraints)
        // The description is pushed to the bottom of the available height, keeping at least 8.dp above it
        val cloudSpacing = if (cloudPlaceable != null) {
            // When the content above already fills the height, the difference goes negative and
            // the 8.dp floor applies; so it does in a scrolling parent, whose height is unbounded.
            maxOf(
                if (constraints.hasBoundedHeight) constraints.maxHeight - currentY - cloudPlaceable.measuredHeight else 0,
                8.dp.roundToPx()
            )
        } else {
            0
        }
        // Example: a bounded maxHeight of 800px, 500px of content above and a 40px description
        // give a 260px gap, so currentY ends at exactly 800.
        currentY += cloudSpacing + (cloudPlaceable?.measuredHeight ?: 0)

        val width = constraints.maxWidth
        // The summed height is clamped into the parent's min and max range, and the width is
        // always maxWidth.
        return layout(width, constraints.constrainHeight(currentY)) {
            // Placing must add the same gaps in the same order as measuring.
            var actualY = 0

            logoPlaceable?.also {
                // Example: a 200px child in a 1080px width is placed at x 440.
                it.place(Alignment.CenterHorizontally.align(it.measuredWidth, width, layoutDirection), actualY)
                actualY += it.measuredHeight
            }

            bannerPlaceable.also {
                it.place(Alignment.CenterHorizontally.align(it.measuredWidth, width, layoutDirection), actualY)
                actualY += it.measuredHeight
            }

            if (headerPlaceable != null) {
                actualY += headerSpacing

                headerPlaceable.also { headerPlaceable ->
                    headerPlaceable.place(Alignment.CenterHorizontally.align(headerPlaceable.measuredWidth, width, layoutDirection), actualY)
                    actualY += headerPlaceable.measuredHeight
                }
            }

            actualY += mainSpacing

            mainPlaceable.also {
                it.place(Alignment.CenterHorizontally.align(it.measuredWidth, width, layoutDirection), actualY)
                actualY += it.measuredHeight
            }

            if (cloudPlaceable != null) {
                actualY += cloudSpacing

                cloudPlaceable.also {
                    it.place(Alignment.CenterHorizontally.align(it.measuredWidth, width, layoutDirection), actualY)
                }
            }
        }
    }

}
