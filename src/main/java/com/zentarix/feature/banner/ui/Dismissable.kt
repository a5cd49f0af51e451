package com.zentarix.feature.banner.ui

/** Something shown that can be closed: a banner on screen. */
interface Dismissable {
    fun dismiss()
}
