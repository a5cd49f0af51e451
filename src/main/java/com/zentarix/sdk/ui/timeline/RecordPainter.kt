package com.zentarix.sdk.ui.timeline

import android.graphics.Paint

/**
 * start and end are copied from the slice's start and end. Each painter owns its own
 * Paint, with only the color set.
 */
data class RecordPainter(
    val start: Long,
    val end: Long,
    val paint: Paint,
)
