/*
 * Collapses the stored menu item's action view when invoked with a back-press callback. The
 * callback argument is ignored.
 */
package com.zentarix.client.ui.cameras

import android.view.MenuItem
import androidx.activity.OnBackPressedCallback

private class CollapseActionViewCallback internal constructor(private val item: MenuItem) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(it: OnBackPressedCallback) {
        item.collapseActionView()
    }
}
