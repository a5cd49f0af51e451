/*
 * Receives the drawing records built by constructDrawingRecords once its coroutine completes.
 */
package com.zentarix.sdk.ui.timeline

interface DrawingRecordsCallback {
    fun onDrawingRecordsReady(records: List<DrawingRecord>)
}
