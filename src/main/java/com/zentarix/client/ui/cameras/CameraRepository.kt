package com.zentarix.client.ui.cameras

/**
 * The camera roster under the name the screens inject it by: the same store as CamerasProvider.
 */
typealias CameraRepository = CamerasProvider
