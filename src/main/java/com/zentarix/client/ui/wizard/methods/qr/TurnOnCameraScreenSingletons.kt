package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Composable lambdas shared by the turn-on-camera screen: app bar title, back button, app bar and button label.
object TurnOnCameraScreenSingletons {
    /**
     * The title text comes from ResourceIds.turnOnCameraTitle and is looked up on every run.
     */
    var title: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.turnOnCameraTitle))
    }

    /**
     * Given to ZentarixTopAppBar in topBar as its navigation icon. It draws only the back button.
     */
    var backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * topBar reads title and backButton from this object's vars each time it runs, so reassigning
     * either var changes the app bar drawn here.
     */
    var topBar: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = TurnOnCameraScreenSingletons.title,
            navigationIcon = TurnOnCameraScreenSingletons.backButton,
        )
    }

    /**
     * The button label comes from ResourceIds.turnOnCameraButton and is looked up on every run.
     */
    var buttonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.turnOnCameraButton))
    }
}
