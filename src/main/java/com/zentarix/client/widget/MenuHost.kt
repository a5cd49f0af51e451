package com.zentarix.client.widget

import androidx.core.view.r0_2
import androidx.lifecycle.a0_2
import androidx.lifecycle.s_2

/**
 * Every default method forwards to menuHostHelper, inherited from ToolbarHost, so implementers
 * supply only that helper.
 */
interface MenuHost : ToolbarHost {

    fun addMenuProvider(provider: r0_2) {
        menuHostHelper
            .k0(
                provider
            )
    }

    fun addMenuProviderWithOwner(provider: r0_2, owner: a0_2) {
        menuHostHelper
            .i(
                provider, owner
            )
    }

    fun addMenuProviderWithState(
        provider: r0_2,
        owner: a0_2,
        state: s_2.c_2,
    ) {
        menuHostHelper
            .g0(
                provider, owner, state
            )
    }

    fun removeMenuProvider(provider: r0_2) {
        menuHostHelper
            .l(
                provider
            )
    }
}
