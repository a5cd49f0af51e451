/*
 * Pairs a playback record with the colored painters used to draw its slices.
 */
package com.zentarix.sdk.ui.timeline

import playback.PlaybackRecord

data class DrawingRecord(
    val record: PlaybackRecord,
    val colorSlices: List<RecordPainter>
)
