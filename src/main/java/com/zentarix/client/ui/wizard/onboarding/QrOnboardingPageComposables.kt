/*
 * Holds button labels for the camera-scan onboarding pages; each is a RowScope composable lambda,
 * the shape of a Material Button content slot, that shows one localized string as Text.
 */
package com.zentarix.client.ui.wizard.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zentarix.client.ResourceIds

internal object QrOnboardingPageComposables {

    /**
     * SecondPrimaryButtonContent is the same label with the possible-problem string instead.
     */
    val PrimaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1))
    }

    /**
     * Shows the same string as SecondOutlinedButtonContent, so both outlined buttons read alike.
     */
    val OutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_2))
    }

    val SecondPrimaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1_POSSIBLE_PROBLEM))
    }

    val SecondOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_2))
    }
}
