/*
 * Keeps only camera map entries whose camera name or server name matches the query in full,
 * ignoring case.
 */
package com.zentarix.client.ui.cameras

import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server

private class CameraSearchFilter internal constructor(private val query: String) : Function1<Map.Entry<String, Pair<Server, Camera>>, Boolean> {
    override fun invoke(it: Map.Entry<String, Pair<Server, Camera>>): Boolean {
        val (server, camera) = it.value
        // The whole name must match. For example, "garage" matches "Garage" but not "Garage Door".
        return camera.name.equals(query, ignoreCase = true) ||
                server.name.equals(query, ignoreCase = true)
    }
}
