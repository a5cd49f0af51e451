/*
 * Shows one banner at a time that the user can swipe off to either side, with the next banner
 * drawn underneath and growing into place as the current one moves away. The current and next
 * banner data come from the animation state, which is rebuilt once per host state and updated on
 * every recomposition. When the swipe settles on a dismissed anchor, the banner data's dismiss and
 * the state's onDismissed are called. The container's height change is animated by its own layout
 * modifier, and the next banner's height and alpha follow the swipe progress without recomposing.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ResistanceConfig
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Displays a banner with a given [BannerData].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BannerHost(
	hostState: BannerHostState,
	modifier: Modifier = Modifier,
	banner: @Composable (BannerData) -> Unit = {}
) {
	val animationState = updateAnimationState(hostState)
	BoxWithConstraints(
		modifier = modifier.fillMaxWidth().animateBannerContainer(hostState.animateInstantBanner),
		propagateMinConstraints = true
	) {
		// Width in pixels is used for the dismiss anchors at plus and minus this value and for the
		// swipe resistance.
		val width = constraints.maxWidth.toFloat()
		val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
		val currentBannerData = animationState.currentBannerData
		if (currentBannerData != null) {
			// Keying on the banner data gives each new banner a fresh swipeable state, so it
			// starts at offset 0 in Default.
			key(currentBannerData) {
				val swipeableState = rememberSwipeableState(
					initialValue = BannerDismissValue.Default,
					animationSpec = spring(stiffness = 1500f, visibilityThreshold = 0.5f)
				)
				// Suspends until the swipe settles on either dismissed anchor, then runs dismissal
				// once for this swipeable state.
				LaunchedEffect(swipeableState) {
					snapshotFlow { swipeableState.currentValue }
						.first { it != BannerDismissValue.Default }
					currentBannerData.dismiss()
					animationState.onDismissed()
				}
				val isCurrent = animationState.isCurrent()
				// If the state reports the banner is no longer current, it is animated out with
				// code instead of a drag.
				if (!isCurrent) {
					LaunchedEffect(swipeableState) {
						// The side follows the last drag direction, which is mirrored in RTL. For
						// example, LTR with direction -1 gives DismissedToStart, and a direction
						// of 0 falls through to DismissedToEnd.
						val direction = swipeableState.direction
						val dismissValue = if ((isRtl && direction > 0) ||
							(!isRtl && direction < 0)
						) {
							BannerDismissValue.DismissedToStart
						} else {
							BannerDismissValue.DismissedToEnd
						}
						launch { swipeableState.animateTo(dismissValue) }
					}
				}
				// When the banner is at rest on Default, progress is Default to Default with
				// fraction 1, which gives 1 - 1 = 0, so the next banner is hidden. Dragging
				// halfway toward an edge gives 0.5, and resting on a dismissed anchor gives 1.
				val nextBannerFractionState = remember(swipeableState) {
					derivedStateOf {
						val progress = swipeableState.progress
						if (progress.to == BannerDismissValue.Default) {
							1f - progress.fraction
						} else {
							progress.fraction
						}
					}
				}
				animationState.nextBannerData?.let { nextBannerData ->
					key(nextBannerData) {
						// It is drawn before the current banner so that the current one stays on
						// top. Its touches are swallowed so that only the current banner can be
						// swiped.
						Box(
							modifier = Modifier
								.layoutNextBanner(nextBannerFractionState)
								.disablePointerInput(),
							contentAlignment = Alignment.Center,
							propagateMinConstraints = true
						) {
							banner(nextBannerData)
						}
					}
				}
				// With a threshold of 0.5, releasing past half the width dismisses the banner, and
				// releasing short of that springs it back. Swiping is enabled only while the
				// banner is current.
				Box(
					modifier = Modifier
						.offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
						.swipeable(
							state = swipeableState,
							anchors = mapOf(
								0f to BannerDismissValue.Default,
								width to BannerDismissValue.DismissedToEnd,
								-width to BannerDismissValue.DismissedToStart
							),
							orientation = Orientation.Horizontal,
							enabled = isCurrent,
							reverseDirection = isRtl,
							thresholds = { _, _ -> FractionalThreshold(0.5f) },
							resistance = ResistanceConfig(width)
						),
					contentAlignment = Alignment.Center,
					propagateMinConstraints = true
				) {
					banner(currentBannerData)
				}
			}
		}
	}
}

/**
 * Creates a [BannerHostState] for a [BannerHost].
 */
@Composable
fun rememberBannerHostState(animateInstantBanner: Boolean = true): BannerHostState {
	// Remembered without keys, so a later change to animateInstantBanner is ignored.
	return remember { BannerHostState(animateInstantBanner) }
}

/**
 * Updates current state of animation
 *
 * @param state State holder for banner host
 */
@Composable
private fun updateAnimationState(
	state: BannerHostState
): BannerAnimationState {
	// Built once per host state, but update runs on every recomposition.
	return remember(state) {
		BannerAnimationState(state)
	}.apply {
		update()
	}
}

/**
 * Modifies [BoxWithConstraints] behaviour to perform smooth drop-down animation
 *
 * @param animateInstantBanner Determines, whether banner appearance with no intermediate
 * phases will be animated (if `true`) or not (if `false`)
 */
private fun Modifier.animateBannerContainer(
	animateInstantBanner: Boolean = true
): Modifier = composed {
	val scope = rememberCoroutineScope()
	// Starting at 0 makes the first measured height animate up from 0. Starting at Int.MIN_VALUE
	// fails both the shrink check and the zero check below, so the first height is snapped.
	val animatedHeight = remember {
		Animatable(
			if (animateInstantBanner) 0 else Int.MIN_VALUE,
			Int.VectorConverter
		)
	}
	layout { measurable, constraints ->
		val placeable = measurable.measure(constraints)
		// Animates only when the height of the banner is changing
		if (placeable.height != animatedHeight.targetValue) {
			// Growth from a nonzero height snaps instead of animating.
			if (placeable.height < animatedHeight.targetValue || animatedHeight.targetValue == 0) {
				// Animates when the banner shrinks or appears from zero height
				scope.launch(Dispatchers.Main.immediate) {
					animatedHeight.animateTo(
						targetValue = placeable.height,
						animationSpec = spring(
							stiffness = 1500f,
							visibilityThreshold = Int.VisibilityThreshold
						)
					)
				}
			} else {
				scope.launch(Dispatchers.Main.immediate) {
					animatedHeight.snapTo(
						targetValue = placeable.height
					)
				}
			}
		}
		// Reading the animated value inside layout reruns layout on each animation frame.
		val height = animatedHeight.value
		layout(
			width = placeable.width,
			height = height
		) {
			// While the banner shrinks, the animated height exceeds the content, so the content is
			// pushed down to sit at the bottom. While it grows, y is clamped to 0.
			placeable.placeRelative(
				x = 0,
				y = (height - placeable.height).coerceAtLeast(0)
			)
		}
	}
}

/**
 * Switches off pointer input processing by consuming all its events
 */
private fun Modifier.disablePointerInput(): Modifier = pointerInput(Unit) {
	awaitPointerEventScope {
		while (true) {
			// The Initial pass consumes events before the children see them.
			val event = awaitPointerEvent(PointerEventPass.Initial)
			event.changes.forEach { it.consume() }
		}
	}
}

/**
 * Modifies layout to animate current banner and next banner offsets properly during [swipeable]
 * animations. Scales height to current offset fraction so that they are placed on its own places
 *
 * @param fractionState The fraction of [swipeable]'s offset. Helps to
 * «update» layout for every offset update (without requiring composition update)
 */
private fun Modifier.layoutNextBanner(
	fractionState: State<Float>
): Modifier = layout { measurable, constraints ->
	val placeable = measurable.measure(constraints)
	// Reading the state here updates the layout on each swipe frame without recomposition.
	val fraction = fractionState.value
	// For a content height of 200 and a fraction of 0.25, the height is 50 and y is -150. Only the
	// bottom quarter falls inside the bounds, and it is drawn at 0.25 alpha.
	val height = (placeable.height * fraction).roundToInt()
	layout(
		width = placeable.width,
		height = height
	) {
		placeable.placeRelativeWithLayer(
			x = 0,
			y = height - placeable.height // Places banner aligned to bottom
		) {
			alpha = fraction
		}
	}
}
