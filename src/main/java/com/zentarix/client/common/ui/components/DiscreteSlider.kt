/*
 * Draws a horizontal slider whose value snaps to steps + 1 evenly spaced ticks across valueRange
 * and reports each new tick through onValueChange. Drag deltas add up in one raw pixel offset,
 * which is snapped to the nearest tick on every delta. A released tap moves through the same
 * DraggableState. The snapped value becomes a 0..1 fraction and is animated. SliderImpl uses that
 * fraction to draw Track and to offset SliderThumb. One interaction source is shared by focus,
 * drag, hover, ripple and the thumb's elevation.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.SliderColors
import androidx.compose.material.SliderDefaults
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import kotlin.math.abs

/**
 * Inset at each end of the pixel range and of the drawn track, and also half the thumb's diameter.
 */
private val SlidersPadding = 10.dp

private val ThumbRippleRadius = 24.dp

private val InactiveThumbRadius = 1.dp

private val ActiveThumbRadius = 6.dp

private val TrackHeightSpacing = 4.dp

private val TrackGap = 6.dp

private val TrackHeight = 2.dp

private val SliderHeight = 48.dp

private val SliderMinWidth = 144.dp

private val ThumbSpawnerSpec = TweenSpec<Float>(durationMillis = 100)

/**
 * onValueChange only ever receives tick values, and the thumb is drawn from value, so the caller
 * must pass the new value back in.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
internal fun DiscreteSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0.0f..1.0f,
    steps: Int = 1,
    onValueChangeFinished: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: SliderColors = SliderDefaults.colors()
) {
    // At least one step gives at least two ticks, so the non-null assertion in findClosestTick
    // holds.
    require(steps > 0) { "steps should be > 0" }

    // Fractions used for drawing; steps = 4 gives 0, 0.25, 0.5, 0.75, 1.
    val tickFractions = remember(steps) {
        List(steps + 1) { idx ->
            idx.toFloat() / steps
        }
    }

    // The same ticks in user units; with valueRange 10..20 and steps = 4 they are 10, 12.5, 15,
    // 17.5, 20.
    val tickFractionsRanged = remember(tickFractions, valueRange) {
        tickFractions.map { fraction ->
            lerp(valueRange.start, valueRange.endInclusive, fraction)
        }
    }

    // A user-unit value, the incoming value snapped to its nearest tick; later steps use this
    // instead of value.
    val closestTickFraction = findClosestTick(value, tickFractionsRanged)

    BoxWithConstraints(
        modifier = modifier
            .requiredSizeIn(
                minWidth = SlidersPadding * 2,
                minHeight = SlidersPadding * 2
            )
            .sliderSemantics(
                value = closestTickFraction,
                ticks = tickFractionsRanged,
                enabled = enabled,
                onValueChange = onValueChange,
                valueRange = valueRange,
                steps = steps
            )
            .focusable(
                enabled = enabled,
                interactionSource = interactionSource
            ),
    ) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

        // The pixel range is [inset, width - inset]; with a 200 px width and a 10 px inset, minPx
        // is 10 and maxPx is 190.
        val thumbWidth = with(LocalDensity.current) { SlidersPadding.toPx() }
        val maxPx = constraints.maxWidth - thumbWidth
        val minPx = thumbWidth

        // With range 0..1, value 0.25 maps to 10 + 0.25 * 180 = 55 px; scaleToUserValue is the
        // inverse, so 100 px gives 0.5.
        fun scaleToOffset(userValue: Float) =
            scaleFromFraction(valueRange.start, valueRange.endInclusive, userValue, minPx, maxPx)

        fun scaleToUserValue(offset: Float) =
            scaleFromFraction(minPx, maxPx, offset, valueRange.start, valueRange.endInclusive)

        // This offset is remembered without keys, so it is seeded only once, from the value at
        // first composition.
        val positionFractionCb = remember {
            mutableStateOf(scaleToOffset(closestTickFraction))
        }

        // Starting from 55 px, a +30 px delta gives 85 px, then 75 / 180 ≈ 0.42, which snaps to
        // 0.5 and calls onValueChange(0.5). Deltas that stay nearest the current tick still move
        // the raw offset but call nothing.
        val draggableState = rememberDraggableState { delta ->
            positionFractionCb.value = positionFractionCb.value + delta
            val newValue = findClosestTick(scaleToUserValue(positionFractionCb.value), tickFractionsRanged)
            if (newValue != closestTickFraction) {
                onValueChange(newValue)
            }
        }

        // Held as updated state so the gesture handlers always call the latest
        // onValueChangeFinished.
        val gestureEndAction = rememberUpdatedState<() -> Unit> {
            onValueChangeFinished?.invoke()
        }

        val sliderPressModifier = Modifier.sliderPressModifier(
            draggableState,
            maxPx,
            isRtl,
            positionFractionCb,
            gestureEndAction,
            enabled
        )
        val sliderPressModifierDrag = Modifier.draggable(
            state = draggableState,
            orientation = Orientation.Horizontal,
            enabled = enabled,
            interactionSource = interactionSource,
            onDragStarted = { pos ->
                draggableState.drag(MutatePriority.UserInput) {
                    // The raw offset first jumps to the touch point, so a drag that starts away
                    // from the thumb first snaps to the tick under the finger. In RTL the x is
                    // mirrored against maxPx, and reverseDirection flips the later deltas to
                    // match.
                    val to = if (isRtl) maxPx - pos.x else pos.x
                    dragBy(to - positionFractionCb.value)
                }
            },
            onDragStopped = {
                gestureEndAction.value.invoke()
            },
            reverseDirection = isRtl,
        )

        // Fraction of the snapped value within valueRange, animated over 100 ms so the thumb
        // slides between ticks.
        val thumbFraction by animateFloatAsState(
            targetValue = positionFraction(valueRange.start, valueRange.endInclusive, closestTickFraction),
            animationSpec = ThumbSpawnerSpec
        )

        // Tick marks are placed with the 0..1 tickFractions, not the user-unit ticks; the full
        // available width is passed as density.
        SliderImpl(
            enabled = enabled,
            value = thumbFraction,
            ticks = tickFractions,
            colors = colors,
            density = maxWidth,
            interactionSource = interactionSource,
            modifier = sliderPressModifier.then(sliderPressModifierDrag)
        )
    }
}

/**
 * Ties go to the earlier tick: with ticks 0, 5, 10, the value 2.5 gives 0 and the value 7 gives 5.
 */
private fun findClosestTick(
    value: Float,
    ticks: List<Float>
): Float {
    return ticks.minByOrNull { abs(it - value) }!!
}

// Maps x from the range [a1, b1] onto the range [a2, b2].
private fun scaleFromFraction(
    a1: Float,
    b1: Float,
    x1: Float,
    a2: Float,
    b2: Float
): Float {
    // Mapping 5 from [0, 10] onto [10, 190] gives fraction 0.5, which is 100. Inputs outside [a1,
    // b1] are clamped to an endpoint.
    return lerp(a2, b2, positionFraction(a1, b1, x1))
}

private fun positionFraction(
    minPx: Float,
    maxPx: Float,
    pos: Float
): Float {
    val denom = maxPx - minPx
    val fraction = when {
        // A zero-width range would divide by zero, so it is pinned to the start.
        denom == 0f -> 0f
        else -> (pos - minPx) / denom
    }
    return fraction.coerceIn(0f, 1f)
}

@Composable
private fun SliderImpl(
    enabled: Boolean,
    value: Float,
    ticks: List<Float>,
    colors: SliderColors,
    density: Dp,
    interactionSource: MutableInteractionSource,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .widthIn(min = SliderMinWidth)
            .heightIn(max = SliderHeight)
    ) {
        val density1 = LocalDensity.current
        val thumbPx = with(density1) { SlidersPadding.toPx() }
        val inactiveTrackPx = with(density1) { TrackHeightSpacing.toPx() }
        val activeTrackPx = with(density1) { TrackGap.toPx() }
        // These are the Track stroke widths: inactive 4 dp, active 6 dp, tick points 4 dp. The 10
        // dp start inset is half of the 20 dp thumb.
        val tickPx = with(density1) { (TrackHeight * 2).toPx() }
        val thumbSize = SlidersPadding * 2
        // The thumb's center lands at 10 dp + (density - 20 dp) * value, the same point where
        // Track ends its active line in left-to-right layout. For example, 200 dp at value 0.5
        // gives an offset of 90 dp.
        val thumbOffset = (density - thumbSize) * value

        val modifier = Modifier.align(Alignment.CenterStart)

        Track(
            modifier = modifier.fillMaxWidth(),
            colors = colors,
            enabled = enabled,
            value = value,
            ticks = ticks,
            thickStart = thumbPx,
            thickEnd = inactiveTrackPx,
            trackThickness = activeTrackPx,
            trackTickThickness = tickPx
        )

        SliderThumb(
            modifier = modifier.offset { IntOffset(thumbOffset.roundToPx(), 0) },
            interactionSource = interactionSource,
            colors = colors,
            enabled = enabled,
            thumbSize = thumbSize,
        )
    }
}

@Composable
private fun SliderThumb(
    modifier: Modifier,
    interactionSource: MutableInteractionSource,
    colors: SliderColors,
    enabled: Boolean,
    thumbSize: Dp,
) {
    Box(
        modifier = modifier
    ) {
        // Holds the presses and drags that have started but not yet ended. Focus and hover events
        // match no branch and are ignored.
        val interactions = remember { mutableStateListOf<Interaction>() }

        LaunchedEffect(interactionSource) {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                    is DragInteraction.Start -> interactions.add(interaction)
                    is DragInteraction.Stop -> interactions.remove(interaction.start)
                    is DragInteraction.Cancel -> interactions.remove(interaction.start)
                }
            }
        }

        // Any ongoing press or drag raises the shadow elevation from 1 dp to 6 dp.
        val elevation = when (interactions.isNotEmpty()) {
            true -> ActiveThumbRadius
            false -> InactiveThumbRadius
        }

        val thumbColor by colors.thumbColor(enabled)

        Spacer(
            modifier = Modifier
                .size(thumbSize)
                .indication(
                    interactionSource = interactionSource,
                    indication = ripple(
                        bounded = false,
                        radius = ThumbRippleRadius,
                        color = thumbColor
                    )
                )
                .hoverable(
                    interactionSource = interactionSource,
                    enabled = enabled
                )
                .shadow(
                    elevation = elevation,
                    shape = CircleShape,
                    clip = false
                )
                .background(
                    color = thumbColor,
                    shape = CircleShape
                )
        )
    }
}

// Moves the thumb to the pressed position once the press is released.
private fun Modifier.sliderPressModifier(
    draggableState: DraggableState,
    trackWidth: Float,
    isRtl: Boolean,
    rawOffset: State<Float>,
    onPress: State<() -> Unit>,
    enabled: Boolean
): Modifier {
    // When disabled, no tap handler is installed.
    return if (enabled) {
        // Only these keys restart the handler. The offset and the end action are read through
        // State, so they stay current without a restart.
        pointerInput(draggableState, trackWidth, isRtl) {
            detectTapGestures(
                onPress = { pos ->
                    if (!tryAwaitRelease()) return@detectTapGestures
                    draggableState.drag(MutatePriority.UserInput) {
                        // This runs only when the press ends with a release.
                        // The offset is mirrored for RTL like the drag start, then
                        // onValueChangeFinished is invoked.
                        val to = if (isRtl) trackWidth - pos.x else pos.x
                        dragBy(to - rawOffset.value)
                    }
                    onPress.value.invoke()
                }
            )
        }
    } else {
        Modifier
    }
}

private fun Modifier.sliderSemantics(
    value: Float,
    ticks: List<Float>,
    enabled: Boolean,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int
): Modifier {
    // progressSemantics counts only the inner positions, so steps - 1 plus the two ends matches
    // the steps + 1 ticks.
    return semantics {
        if (!enabled) {
            disabled()
        }
        // The target is snapped to a tick. Returning false when that tick is the current value
        // reports that nothing changed.
        setProgress { targetValue ->
            val newValue = findClosestTick(targetValue, ticks)
            if (newValue == value) {
                false
            } else {
                onValueChange(newValue)
                true
            }
        }
    }.progressSemantics(value, valueRange, steps - 1)
}

/**
 * In RTL, start and end are swapped, so the active line always begins at the layout start.
 */
@Composable
private fun Track(
    modifier: Modifier,
    colors: SliderColors,
    enabled: Boolean,
    value: Float,
    ticks: List<Float>,
    thickStart: Float,
    thickEnd: Float,
    trackThickness: Float,
    trackTickThickness: Float
) {
    val inactiveTrackColor by colors.trackColor(enabled, active = false)
    val activeTrackColor by colors.trackColor(enabled, active = true)
    val inactiveTickColor by colors.tickColor(enabled, active = false)
    val activeTickColor by colors.tickColor(enabled, active = true)

    Canvas(
        modifier = modifier
    ) {
        val isRtl = layoutDirection == LayoutDirection.Rtl
        val sliderLeft = Offset(thickStart, center.y)
        val sliderRight = Offset(size.width - thickStart, center.y)
        val sliderStart = if (isRtl) sliderRight else sliderLeft
        val sliderEnd = if (isRtl) sliderLeft else sliderRight
        // With width 200 and inset 10, fraction 0.25 in left-to-right layout lands at x = 55.
        val trackPos = lerp(sliderStart, sliderEnd, value)

        // The inactive line is drawn first, so the thicker active line drawn next covers the join
        // at trackPos.
        drawLine(
            inactiveTrackColor,
            trackPos,
            sliderEnd,
            thickEnd,
            StrokeCap.Round
        )

        drawLine(
            activeTrackColor,
            sliderStart,
            trackPos,
            trackThickness,
            StrokeCap.Round
        )

        // Ticks past the current position use the inactive color.
        ticks.groupBy { it > value }.forEach { (outsideFraction, list) ->
            drawPoints(
                list.map { lerp(sliderStart, sliderEnd, it) },
                PointMode.Points,
                if (outsideFraction) inactiveTickColor else activeTickColor,
                trackTickThickness,
                StrokeCap.Round
            )
        }
    }
}
