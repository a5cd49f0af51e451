package com.zentarix.sdk.network.data.error

import com.zentarix.sdk.network.data.v5.Folder

/**
 * A camera can't be changed because it is shared through [folder] of another user.
 */
class SharedFolderGrantError(
    val folder: Folder,
    httpCode: Int,
    codeName: String,
    originMessage: String,
) : GenericError(httpCode, codeName, originMessage)
