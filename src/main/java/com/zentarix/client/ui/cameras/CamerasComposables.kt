/*
 * Holds a shared composable lambda that renders nothing at all.
 */
package com.zentarix.client.ui.cameras

import androidx.compose.runtime.Composable

object CamerasComposables {

    val emptyContent: @Composable () -> Unit = {}
}
