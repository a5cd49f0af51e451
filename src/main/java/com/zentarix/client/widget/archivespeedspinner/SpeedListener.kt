/*
 * Callback the speed spinner calls with the new speed whenever its selected row changes.
 */
package com.zentarix.client.widget.archivespeedspinner

interface SpeedListener {
    fun onSpeedSelected(speed: Int)
}
