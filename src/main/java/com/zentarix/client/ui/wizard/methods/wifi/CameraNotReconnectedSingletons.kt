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
    /**
     * Each lambda is created once when the object loads and is shared by every composition.
     */
    @JvmField
    var lambda_1: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.cameraNotReconnectedTitle))
    }

    /**
     * Reads lambda_1 through getLambda1() each time it composes, so a reassigned lambda_1 changes
     * this bar's title.
     */
    @JvmField
    var lambda_2: @Composable () -> Unit = {
        ZentarixTopAppBar(title = getLambda1())
    }

    @JvmField
    var lambda_3: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedMessage))
    }

    @JvmField
    var lambda_4: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedDescription))
    }

    /**
     * The RowScope receiver lets this be passed to row-scoped content slots.
     */
    @JvmField
    var lambda_5: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.cameraNotReconnectedAction))
    }

    fun getLambda1(): @Composable () -> Unit {
        return lambda_1
    }

    fun getLambda2(): @Composable () -> Unit {
        return lambda_2
    }

    fun getLambda3(): @Composable () -> Unit {
        return lambda_3
    }

    fun getLambda4(): @Composable () -> Unit {
        return lambda_4
    }

    fun getLambda5(): @Composable RowScope.() -> Unit {
        return lambda_5
    }
}
