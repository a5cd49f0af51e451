package com.zentarix.client.utility.settings

import com.zentarix.client.model.cache.userdata.UserDataCache

/**
 * Face recognition settings of the signed-in account, from what the after-login fetch cached.
 */
class FacesSettings(private val userDataCache: UserDataCache) {

    /**
     * Face recognition is connected when one of the cameras has the face-recognition tariff or
     * the account subscribes to face galleries.
     */
    fun isConnected(): Boolean = with(userDataCache.faceRecognitionCache) {
        hasCamerasWithFaceTariff() || hasSubscriptionForFaceGalleries()
    }
}
