/*
 * Turns a plain button into a speed picker. Tapping the button opens a modal list popup anchored
 * to it. Choosing a row updates the selected index and the button text, and notifies the listener.
 * The index maps to a speed as a power of two through SpeedOptions. bindRecord caps which rows can
 * be picked, based on a playback record, while setSpeed and reset lift that cap.
 */
package com.zentarix.client.widget.archivespeedspinner

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import androidx.appcompat.widget.ListPopupWindow
import player.PlaybackController

class ArchiveSpeedSpinner(private val context: Context, private val button: Button) {
    /**
     * Index into speeds; index 0 is speed 1.
     */
    private var selectedIndex = 0
    private val speeds = SpeedOptions.getSpeedLabels(context)
    private val adapter = ArchiveSpeedAdapter(context, speeds)

    private var listener: SpeedListener? = null

    init {
        button.run {
            setText(speeds[selectedIndex])
            setOnClickListener { showPopup() }
        }
    }

    private fun showPopup() {
        // Each tap builds a new popup but reuses the one adapter, so a limit set earlier still
        // applies.
        val popup = ListPopupWindow(context)
        popup.isModal = true
        popup.anchorView = button
        popup.setAdapter(adapter)
        popup.setContentWidth(button.width)
        popup.setOnItemClickListener { parent, view, position, id ->
            popup.onPopupItemSelected(parent, view, position, id)
        }
        popup.show()
    }

    private fun ListPopupWindow.onPopupItemSelected(parent: AdapterView<*>, view: android.view.View?, position: Int, id: Long) {
        selectIndex(position)
        dismiss()
    }

    private fun selectIndex(index: Int) {
        // Picking the row that is already selected changes nothing and does not notify the
        // listener.
        if (selectedIndex != index) {
            selectedIndex = index
            button.text = speeds[index]
            listener?.onSpeedSelected(getSelectedSpeed())
        }
    }

    /**
     * The default argument reapplies the current speed, so reset only clears the limit and does
     * not fire the listener.
     */
    fun setSpeed(speed: Int = getSelectedSpeed()) {
        adapter.setLimit(null)
        selectIndex(SpeedOptions.toIndex(speed))
    }

    fun bindRecord(record: PlaybackController.Record) {
        // A null speed throws here. Example: speed 4 gives index 2 and a limit of 3, which enables
        // rows for 1, 2 and 4; if maxSpeed is also 4, the limit becomes null.
        val indexBySpeed = SpeedOptions.toIndex(record.speed!!)
        // Speeds above the record's one stay disabled unless it equals maxSpeed
        adapter.setLimit(
            indexBySpeed.plus(1).takeUnless { record.speed == record.maxSpeed }
        )
        selectIndex(indexBySpeed)
    }

    fun getSelectedSpeed(): Int {
        return SpeedOptions.toSpeed(selectedIndex)
    }

    fun reset() {
        setSpeed()
    }

    fun setListener(listener: SpeedListener?) {
        this.listener = listener
    }

}
