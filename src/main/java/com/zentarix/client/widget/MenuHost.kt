/*
 * Implements the ToolbarHost menu-provider methods by passing each call unchanged to the
 * menuHostHelper that the implementing class supplies. Implementers therefore only provide that
 * helper; registration, lifecycle-bound removal and menu invalidation are handled by
 * MenuHostHelper.
 */
package com.zentarix.client.widget

import androidx.core.view.MenuHostHelper
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

interface MenuHost : ToolbarHost {

    val menuHostHelper: MenuHostHelper

    override fun addMenuProvider(provider: MenuProvider) {
        menuHostHelper
            .addMenuProvider(
                provider
            )
    }

    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner) {
        menuHostHelper
            .addMenuProvider(
                provider, owner
            )
    }

    override fun addMenuProvider(
        provider: MenuProvider,
        owner: LifecycleOwner,
        state: Lifecycle.State,
    ) {
        menuHostHelper
            .addMenuProvider(
                provider, owner, state
            )
    }

    override fun removeMenuProvider(provider: MenuProvider) {
        menuHostHelper
            .removeMenuProvider(
                provider
            )
    }
}
