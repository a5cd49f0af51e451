/*
 * Predicate over server and camera entries that returns whatever
 * CameraActionsHelper.isCameraOffline reports for the entry's pair; the key is ignored.
 */
package com.zentarix.client.ui.cameras

import com.zentarix.client.utility.cameras.CameraActionsHelper
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server

internal object CameraEntryFilter : (Map.Entry<String, Pair<Server, Camera>>) -> Boolean {

    override fun invoke(map: Map.Entry<String, Pair<Server, Camera>>): Boolean =
        CameraActionsHelper.isCameraOffline(map.value.first, map.value.second)
}
