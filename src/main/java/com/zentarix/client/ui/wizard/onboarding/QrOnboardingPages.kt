/*
 * Builds the onboarding pages of the QR scanning wizard: a camera-access page that picks one of
 * three bodies from the camera permission state, and a page on positioning the QR code. Each body
 * passes an illustration, a title, a description and one full-width button to OnboardingPageBody.
 * Clicks go back to the caller through the lambdas it passes in. The only exception is the
 * not-asked body, which launches the permission request itself on the given PermissionState.
 */
package com.zentarix.client.ui.wizard.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.shouldShowRationale
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton

/**
 * Picks which body to show from the permission status and the caller's hasRequestedPermission
 * flag. Android reports no rationale both before the first request and after a permanent denial,
 * so the flag is what tells these two cases apart.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun CameraAccessPage(
    cameraPermissionState: PermissionState,
    hasRequestedPermission: Boolean,
    onStartScanningClick: () -> Unit,
    onGrantCameraAccessClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Crossfade(
        cameraPermissionState,
        modifier = modifier,
        contentKey = { it.status },
    ) { state ->
        when {
            // This branch is checked first, so once access is granted, hasRequestedPermission and
            // the rationale flag no longer matter.
            state.status.isGranted -> {
                CameraPermissionGrantedBody(
                    onStartScanningClick = onStartScanningClick,
                )
            }

            // Already requested and no rationale to show: the permission can't be asked for again here
            !state.status.shouldShowRationale && hasRequestedPermission -> {
                // For example, denied with no rationale and hasRequestedPermission true lands
                // here; the same status with the flag false falls through to the not-asked body.
                CameraPermissionDeniedBody(
                    onGrantCameraAccessClick = onGrantCameraAccessClick,
                )
            }

            else -> {
                // Reached before any request, or after a denial for which the system wants a
                // rationale shown; in both cases the button asks again.
                CameraPermissionNotAskedBody(
                    onCameraPermissionRequestClick = { state.launchPermissionRequest() },
                )
            }
        }
    }
}

@Composable
private fun CameraPermissionGrantedBody(
    onStartScanningClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only this body and QrPositionPage use a filled ZentarixButton; the denied and not-asked
    // bodies use outlined buttons.
    OnboardingPageBody(
        painterResource(ViewIds.cameraAccessGranted),
        stringResource(ResourceIds.cameraAccessGrantedTitle),
        stringResource(ResourceIds.cameraAccessGrantedDescription),
        modifier,
        actionButton = {
            ZentarixButton(
                onClick = onStartScanningClick,
                modifier = Modifier.fillMaxWidth(),
                content = QrOnboardingPageComposables.SecondPrimaryButtonContent,
            )
        },
    )
}

@Composable
private fun CameraPermissionDeniedBody(
    onGrantCameraAccessClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recovery is left to the caller through onGrantCameraAccessClick, because this state can no
    // longer launch the request.
    OnboardingPageBody(
        painterResource(ViewIds.cameraAccessDenied),
        stringResource(ResourceIds.cameraAccessDeniedTitle),
        stringResource(ResourceIds.cameraAccessDeniedDescription),
        modifier,
        actionButton = {
            ZentarixOutlinedButton(
                onClick = onGrantCameraAccessClick,
                modifier = Modifier.fillMaxWidth(),
                content = QrOnboardingPageComposables.OutlinedButtonContent,
            )
        },
    )
}

@Composable
private fun CameraPermissionNotAskedBody(
    onCameraPermissionRequestClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The click lambda comes from CameraAccessPage, which closes over the crossfaded state to call
    // launchPermissionRequest.
    OnboardingPageBody(
        painterResource(ViewIds.cameraAccessRequest),
        stringResource(ResourceIds.cameraAccessRequestTitle),
        stringResource(ResourceIds.cameraAccessRequestDescription),
        modifier,
        actionButton = {
            ZentarixOutlinedButton(
                onClick = onCameraPermissionRequestClick,
                modifier = Modifier.fillMaxWidth(),
                content = QrOnboardingPageComposables.SecondOutlinedButtonContent,
            )
        },
    )
}

/**
 * Holds no state of its own; moving on from this page is up to the caller through onContinueClick.
 */
@Composable
internal fun QrPositionPage(
    onContinueClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OnboardingPageBody(
        painterResource(ViewIds.qrPosition),
        stringResource(ResourceIds.qrPositionTitle),
        stringResource(ResourceIds.qrPositionDescription),
        modifier,
        actionButton = {
            ZentarixButton(
                onClick = onContinueClick,
                modifier = Modifier.fillMaxWidth(),
                content = QrOnboardingPageComposables.PrimaryButtonContent,
            )
        },
    )
}
