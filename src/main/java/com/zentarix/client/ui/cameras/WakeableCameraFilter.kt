/*
 * Keeps only camera map entries that CameraActionsHelper says can be woken, judged from the
 * entry's server and camera pair.
 */
package com.zentarix.client.ui.cameras

import com.zentarix.client.utility.cameras.CameraActionsHelper
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server

private object WakeableCameraFilter : Function1<Map.Entry<String, Pair<Server, Camera>>, Boolean> {
    override fun invoke(it: Map.Entry<String, Pair<Server, Camera>>): Boolean {
        return CameraActionsHelper.canWakeCamera(it.value.first, it.value.second)
    }
}
