package popup

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A small window near the top of the screen that shows a snapshot's progress and result (the view
 * given to [setContent], a SnapshotIndicator). While not cancelable, touches outside do not close
 * it; once the snapshot is [setDone] a tap closes it.
 */
class SnapshotPopup(private val activity: Activity) {
    private var content: View? = null
    private var cancelable = true
    private var window: PopupWindow? = null

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        window?.isOutsideTouchable = cancelable
    }

    /** The view the popup shows. */
    fun setContent(content: View) {
        this.content = content
    }

    fun show(root: View) {
        val view = content ?: return
        if (activity.isFinishing) return
        (view.parent as? ViewGroup)?.removeView(view)
        val popup = PopupWindow(
            view,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false,
        )
        popup.isOutsideTouchable = cancelable
        window = popup
        popup.showAtLocation(root, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, TOP_OFFSET_PX)
    }

    fun setDone(done: Boolean) {
        if (done) {
            content?.setOnClickListener { hide() }
        }
    }

    fun hide() {
        window?.dismiss()
        window = null
    }

    private companion object {
        const val TOP_OFFSET_PX = 96
    }
}
