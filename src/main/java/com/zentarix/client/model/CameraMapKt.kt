/*
 * Helpers over server and camera models: a display name for a server–camera pair, placeholder
 * objects with no cloud counterpart, and billing-dependent readings of a camera's event-clip state
 * and sharing rights.
 */
@file:JvmName("CameraMapKt")

package com.zentarix.client.model

import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.AutoValue
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraSharingRights
import com.zentarix.sdk.network.data.v4.camera.Server

fun Pair<Server, Camera>.getName(): String {
    val (server, camera) = this
    // The server name is appended unless the server is embedded with at most one camera.
    return if (server.isEmbedded && server.cameras.size <= 1) camera.name
    else "${camera.name} (${server.name})"
}

/** @return "Заглушка", не имеющая соответствия в облаке. */
fun createFakeCamera(id: Int): Camera =
    Camera(
        id, "",
        false, 0, 0, 0, false, false,
        null, null, emptyList(), null, false,
        AutoValue.OFF, AutoValue.OFF, false, false, false,
        null,
        false,
        null,
        null
    )

/** @return "Заглушка", не имеющая соответствия в облаке. */
fun createFakeServer(id: String): Server =
    Server(
        id, "",
        false, false,
        null, null, false,
        AutoValue.OFF, AutoValue.OFF, false, false, false,
        null,
        false,
        null,
        emptyList()
    )

fun Camera.getEventClipsState(user: User?): Boolean? {
    val clipsStatus: Boolean? = services?.eventClipsStatus?.isActive
    // A null user counts as billing version 0; above version 4 the raw clip status is returned.
    return if ((user?.billingVersion ?: 0) <= 4) when {
        clipsStatus != null -> true
        // Without a clip status, the result inverts the user's feature flag.
        user != null -> !user.isEventClipsFeatureAvailable
        else -> null
    } else clipsStatus
}

fun Camera.getSharingInfo(user: User?) =
    user?.let {
        // A null result here also falls to the no-sharing default below.
        if (user.billingVersion >= 5) {
            services?.cameraSharingRights
        } else {
            val isShareAvailable = isPaid && user.isActive
            // For example, limit 3 with boost 2 gives 5.
            val shareCount = user.limit + (services?.cameraSharingRightsBoost?.limitBoost ?: 0)
            CameraSharingRights(isShareAvailable, shareCount)
        }
    } ?: CameraSharingRights(false, 0)
