/*
 * Holds the pieces of the camera-reconnecting screen as mutable composable fields, each returned
 * unchanged by a matching getter. Each text piece renders one string resource. The top bar reads
 * the current title and back button through getTitle and getBackButton and passes them to
 * ZentarixTopAppBar. Every field is a var, so reassigning one before composition changes what
 * later getter calls return.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Composable content shared by the "camera reconnecting" screen.
internal object CameraReconnectingSingletons {
    @JvmField
    var title: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.cameraReconnectingTitle))
    }

    /**
     * Fills the top bar's navigation-icon slot; unlike the other pieces here, it renders no string
     * resource.
     */
    @JvmField
    var backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Title and navigation icon are read through the getters each time this composes, so
     * reassigning title or backButton changes this bar.
     */
    @JvmField
    var topBar: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = getTitle(),
            navigationIcon = getBackButton()
        )
    }

    @JvmField
    var message: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingMessage))
    }

    @JvmField
    var description: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingDescription))
    }

    /**
     * Takes a RowScope receiver, so it must be called from a Row-scoped slot rather than as a
     * plain composable.
     */
    @JvmField
    var actionLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingAction))
    }

    fun getTitle(): @Composable () -> Unit {
        return title
    }

    fun getBackButton(): @Composable () -> Unit {
        return backButton
    }

    fun getTopBar(): @Composable () -> Unit {
        return topBar
    }

    fun getMessage(): @Composable () -> Unit {
        return message
    }

    fun getDescription(): @Composable () -> Unit {
        return description
    }

    fun getActionLabel(): @Composable RowScope.() -> Unit {
        return actionLabel
    }
}
