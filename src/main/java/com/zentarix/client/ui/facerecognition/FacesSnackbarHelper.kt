package com.zentarix.client.ui.facerecognition

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Messages of the face-recognition screens: a snackbar whose action button just closes it.
 */
object FacesSnackbarHelper {

    @JvmStatic
    fun show(view: View, @StringRes messageRes: Int, @StringRes actionRes: Int) {
        val snackbar = Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG)
        snackbar.setAction(actionRes) { snackbar.dismiss() }
        snackbar.show()
    }
}
