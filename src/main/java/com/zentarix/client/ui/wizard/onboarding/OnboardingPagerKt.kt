/*
 * Shows a swipeable onboarding flow: an optional sticker-location step followed by the
 * camera-permission step. The back button and the sticker step's continue action move the shared
 * pager state by one page through a remembered coroutine scope, because scrolling suspends. On the
 * camera step a permission request may be launched automatically, and its result is handed to
 * onCameraPermissionResult.
 */
package com.zentarix.client.ui.wizard.onboarding

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import com.zentarix.client.ui.states.stateBody
import kotlinx.coroutines.launch

@ExperimentalPermissionsApi
@ExperimentalPagerApi
@Composable
fun OnboardingPager(
    showStickerLocation: Boolean,
    autoRequestPermission: Boolean,
    onCameraPermissionResult: (Boolean) -> Unit,
    onStartScanningClick: () -> Unit,
    onGrantCameraAccessClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val pagerState = rememberPagerState()
    val pagerScope = rememberCoroutineScope()
    // CameraPermission is always added last, so the list holds one page when showStickerLocation
    // is false and two when it is true.
    val pages = buildList {
        if (showStickerLocation) {
            add(OnboardingStep.StickerLocation)
        }
        add(OnboardingStep.CameraPermission)
    }
    // The handler is enabled only past the first page, so on page 0 back presses are not
    // intercepted here; from page 1 it scrolls back to page 0.
    BackHandler(enabled = pagerState.currentPage > 0) {
        pagerScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }
    HorizontalPager(
        count = pages.size,
        modifier = modifier.stateBody(),
        state = pagerState
    ) { page ->
        when (pages[page]) {
            OnboardingStep.StickerLocation -> {
                QrPositionPage(onContinueClick = {
                    pagerScope.launch {
                        // StickerLocation can only sit at index 0, so page + 1 is always the
                        // camera step.
                        pagerState.animateScrollToPage(page + 1)
                    }
                })
            }
            OnboardingStep.CameraPermission -> {
                val permissionState = rememberPermissionState(
                    permission = Manifest.permission.CAMERA,
                    onPermissionResult = onCameraPermissionResult
                )
                // Ask for the camera permission once this page becomes the current one
                LaunchedEffect(pagerState.currentPage) {
                    // The effect restarts on every page change, and this check keeps the request
                    // from firing while the pager composes this page but another page is shown.
                    val isCurrentPage = pagerState.currentPage == page
                    if (isCurrentPage &&
                        !permissionState.status.isGranted &&
                        !permissionState.status.shouldShowRationale &&
                        autoRequestPermission
                    ) {
                        permissionState.launchPermissionRequest()
                    }
                }
                // hasRequestedPermission receives autoRequestPermission as given, whether or not a
                // request was actually launched.
                CameraAccessPage(
                    cameraPermissionState = permissionState,
                    hasRequestedPermission = autoRequestPermission,
                    onStartScanningClick = onStartScanningClick,
                    onGrantCameraAccessClick = onGrantCameraAccessClick
                )
            }
        }
    }
}
