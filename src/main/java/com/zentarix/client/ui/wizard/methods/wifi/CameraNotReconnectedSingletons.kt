/*
 * Keeps the pieces of the camera-not-reconnected screen in one object as mutable composable
 * fields. Each field has a getter that returns whatever lambda the field holds at call time. The
 * title, message, description and action label each render one string resource, and the top bar
 * wraps the title in ZentarixTopAppBar.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Composable content shared by the "camera not reconnected" screen.
internal object CameraNotReconnectedSingletons {
    @JvmField
    var title: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.cameraNotReconnectedTitle))
    }

    /**
     * Reads title through getTitle() each time it composes, so a reassigned title changes
     * this bar's title.
     */
    @JvmField
    var topBar: @Composable () -> Unit = {
        ZentarixTopAppBar(title = getTitle())
    }

    @JvmField
    var message: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedMessage))
    }

    @JvmField
    var description: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedDescription))
    }

    /**
     * The RowScope receiver means this label can only be invoked from a Row-scoped slot.
     */
    @JvmField
    var actionLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedAction))
    }

    /**
     * Returns the stored lambda reference itself, so a call made after title is reassigned yields
     * the new lambda.
     */
    fun getTitle(): @Composable () -> Unit {
        return title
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
