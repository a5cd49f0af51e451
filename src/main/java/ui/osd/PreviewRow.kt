/*
 * Preview row data: image, renew and change button ids, and load status, always under
 * PREVIEW_IMAGE.
 */
package ui.osd

import android.graphics.Bitmap

data class PreviewRow(
    val bitmap: Bitmap?,
    val renewButtonId: ItemId,
    val changeButtonId: ItemId,
    val state: PreviewState
) : OsdRow(OsdRowId.PREVIEW_IMAGE) {
    enum class PreviewState {
        DONE,
        LOADING,
        ERROR,
    }
}
