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
    var lambda_1: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.cameraReconnectingTitle))
    }

    @JvmField
    var lambda_2: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Title and navigation icon are read through the getters each time this composes, so
     * reassigning lambda_1 or lambda_2 changes this bar.
     */
    @JvmField
    var lambda_3: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = getLambda1(),
            navigationIcon = getLambda2()
        )
    }

    @JvmField
    var lambda_4: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingMessage))
    }

    @JvmField
    var lambda_5: @Composable () -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingDescription))
    }

    /**
     * The RowScope receiver lets this be passed to row-scoped content slots.
     */
    @JvmField
    var lambda_6: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.cameraReconnectingAction))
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

    fun getLambda5(): @Composable () -> Unit {
        return lambda_5
    }

    fun getLambda6(): @Composable RowScope.() -> Unit {
        return lambda_6
    }
}
