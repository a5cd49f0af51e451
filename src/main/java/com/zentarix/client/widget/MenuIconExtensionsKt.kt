/*
 * PopupMenu helpers that wrap each icon-bearing item's icon in an InsetDrawable, adding equal
 * horizontal padding on both sides, with the width taken either from a dimension resource or given
 * in pixels.
 */
@file:JvmName("MenuIconExtensionsKt")

package com.zentarix.client.widget

import android.content.res.Resources
import android.graphics.drawable.InsetDrawable
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.iterator
import com.zentarix.client.R

fun PopupMenu.insetMenuIconsFromResources(resources: Resources) {
    insetMenuIcons(resources.getDimensionPixelSize(R.dimen.list_item_checkable_start))
}

fun PopupMenu.insetMenuIcons(inset: Int) {
    for (menuItem in menu) {
        val menuItemIcon = menuItem.icon
        // Items without an icon are left unchanged.
        if (menuItemIcon == null) {
            continue
        }

        // Calling this again wraps the already inset icon a second time, so the padding doubles.
        menuItem.icon = InsetDrawable(
            menuItemIcon,
            inset,
            0,
            inset,
            0
        )
    }
}
