/*
 * Colors a record with defaultColor when playback is allowed and unavailableColor otherwise,
 * passing pickColor as the callback.
 */
package app.color

import playback.PlaybackRecord

class DefaultColorMapper(unavailableColor: Int, defaultColor: Int) : ColorSliceMapper(
    { pickColor(defaultColor, unavailableColor, it) }
) {
    companion object {
        private fun pickColor(
            defaultColor: Int,
            unavailableColor: Int,
            item: PlaybackRecord
        ): Int {
            return if (item.isPlaybackAllowed) defaultColor else unavailableColor
        }
    }
}
