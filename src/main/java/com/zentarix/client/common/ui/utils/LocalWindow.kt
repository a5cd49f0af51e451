/*
 * Finds the Android Window hosting the current composition so UI code can change window
 * attributes. It checks, in order, a value from a private composition local, the dialog window of
 * the view's parent, and the window of the Activity reached by unwrapping the view's context, and
 * yields null if none is found.
 */
package com.zentarix.client.common.ui.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

object LocalWindow {
    private val localWindow: ProvidableCompositionLocal<Window?> = compositionLocalOf { null }

    val current: Window?
        @Composable
        get() {
            // The composition-local value wins; the view-based lookup runs only when it is null.
            return localWindow.current ?: findWindow()
        }

    @Composable
    private fun findWindow(): Window? {
        val contextView = LocalView.current
        // A dialog's content view has a parent that provides the dialog window, which must be used
        // instead of the Activity window behind the dialog.
        return (contextView.parent as? DialogWindowProvider)?.window ?: contextView.context.findActivityWindow()
    }

    // Unwraps context wrappers until an Activity is found.
    private fun Context.findActivityWindow(): Window? {
        var context = this
        while (context !is Activity) {
            // A context that is neither an Activity nor a wrapper ends the chain, so no window is
            // returned.
            if (context !is ContextWrapper) return null
            context = context.baseContext
        }
        return (context as Activity).window
    }
}
