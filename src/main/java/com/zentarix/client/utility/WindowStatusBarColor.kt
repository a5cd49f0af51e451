/*
 * Window extensions that link the status bar color to an action mode overlay view. As the
 * overlay's alpha animates, the color is blended from the theme's status bar color toward
 * colorActionModeStatusBar, and removing it restores the theme color. If the overlay is not
 * inflated yet, the work is attached to its stub's inflate listener instead.
 */
package com.zentarix.client.utility

import android.content.Context
import android.view.View
import android.view.Window
import androidx.appcompat.widget.ViewStubCompat
import com.google.android.material.color.MaterialColors
import com.zentarix.client.R

fun Window.addActionModeStatusBarColorAnimation(themedContext: Context = context) {
    findStatusBarView()?.let {
        startStatusBarColorAnimation(themedContext, it)
        return
    }
    // If neither the view nor the stub exists, nothing happens.
    findStatusBarViewStub()?.setOnInflateListener { _, inflated -> startStatusBarColorAnimation(themedContext, inflated) }
}

private fun Window.startStatusBarColorAnimation(context: Context, statusBarOverlayView: View) {
    // A color attribute missing from the theme falls back to 0.
    val statusBarColor = MaterialColors.getColor(context, android.R.attr.statusBarColor, 0)
    val actionModeStatusBarColor = MaterialColors.getColor(context, R.attr.colorActionModeStatusBar, 0)
    // Blends the status bar color towards the action mode color following the overlay view's alpha.
    statusBarOverlayView
        .animate()
        .setUpdateListener { this.statusBarColor = MaterialColors.layer(statusBarColor, actionModeStatusBarColor, statusBarOverlayView.alpha) }
}

fun Window.removeActionModeStatusBarColorAnimation(themedContext: Context = context) {
    findStatusBarView()?.let {
        resetStatusBarColor(themedContext, it)
        return
    }
    // Clearing the stub's listener stops a later inflation from starting the color blending.
    findStatusBarViewStub()?.setOnInflateListener(null)
}

private fun Window.resetStatusBarColor(themedContext: Context, statusBarOverlayView: View) {
    statusBarOverlayView
        .animate()
        .setUpdateListener(null)
    // The color is set directly, so it returns at once to the theme value, with no animation.
    statusBarColor = MaterialColors.getColor(themedContext, android.R.attr.statusBarColor, 0)
}

fun Window.cancelStatusBarColorAnimation() {
    // Does nothing when the overlay view has not been inflated.
    val statusBarOverlayView = findStatusBarView() ?: return
    statusBarOverlayView.animate().start()
    statusBarOverlayView.animate().cancel()
}

private fun Window.findStatusBarViewStub(): ViewStubCompat? = findViewById(R.id.statusBarStub)

private fun Window.findStatusBarView(): View? = findViewById(R.id.statusBar)
