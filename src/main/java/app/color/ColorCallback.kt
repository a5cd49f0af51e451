/*
 * Single-method callback giving a playback record's color, so a lambda fits.
 */
package app.color

import playback.PlaybackRecord

fun interface ColorCallback {
    fun colorFor(record: PlaybackRecord): Int
}
