package dialogs

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet that opens fully expanded and closes without stopping half way, for sheets whose
 * actions sit at the bottom of a list.
 */
class CameraMediaDialog(context: Context) : BottomSheetDialog(context) {
    init {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }
}

/** The events filter sheet is the same kind of sheet. */
typealias EventsFilterDialog = CameraMediaDialog
