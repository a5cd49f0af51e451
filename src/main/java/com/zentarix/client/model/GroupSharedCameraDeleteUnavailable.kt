package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.GenericError

/**
 * Camera deleting unavailable if it was granted by group.
 */
class GroupSharedCameraDeleteUnavailable(
    val grantName: String,
    val groupName: String
) : GenericError(0, "", "shared camera deleting is unavailable")
