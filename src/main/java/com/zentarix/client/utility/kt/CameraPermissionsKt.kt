/*
 * A permission list that contains ADMIN passes every check. Otherwise all requested permissions
 * must be present, and an empty request passes. A null list always fails.
 */
@file:JvmName("CameraPermissionsKt")

package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

fun Camera.hasPermissions(vararg permissions: CameraPermissionTypes): Boolean {
    val cameraPermissions: List<CameraPermissionTypes>? = this.permissions
    return cameraPermissions?.let {
        cameraPermissions.contains(CameraPermissionTypes.ADMIN) ||
                permissions.all { cameraPermissions.contains(it) }
    } ?: false
}
