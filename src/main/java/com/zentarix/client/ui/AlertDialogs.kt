package com.zentarix.client.ui

import android.content.Context

/** The plain message dialogs of the screens that name them AlertDialogs; see [AlertDialogs2]. */
object AlertDialogs {

    /** Shows [message] under [title] with an OK button. */
    @JvmStatic
    fun show(context: Context, message: CharSequence, title: CharSequence?): AlertDialogs2.DialogHandle =
        AlertDialogs2.showAlert(context, message, title)
}
