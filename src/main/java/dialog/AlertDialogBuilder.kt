package dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's alert dialogs: Material dialogs in the current theme. */
open class AlertDialogBuilder(context: Context) : MaterialAlertDialogBuilder(context)
