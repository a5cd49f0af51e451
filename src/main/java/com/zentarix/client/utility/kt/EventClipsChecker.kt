package com.zentarix.client.utility.kt

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.zentarix.client.model.getEventClipsState
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import app.api.UserRepository

/**
 * Decides whether event clips can be used. A missing user or unavailable feature means no. With no
 * cameras, the user's eventClipsMode decides. Otherwise the answer is yes unless a camera on an
 * owned server has its clips state exactly false; a null state does not count.
 */
object EventClipsChecker {
    @JvmStatic
    fun canUseEventClips(
        appUserRepository: UserRepository,
        camerasProvider: CamerasProvider
    ): Boolean {
        val user = appUserRepository.userOrNull
        if (user == null || !user.isEventClipsFeatureAvailable) {
            return false
        }
        val cameraMap = camerasProvider.cameraMap
        return if (cameraMap.isEmpty()) {
            user.eventClipsMode
        } else {
            cameraMap
                .filter {
                    val (cameraServer: Server, camera: Camera) = it.value
                    cameraServer.isOwner && camera.getEventClipsState(user) == false
                }.isEmpty()
        }
    }

    @JvmStatic
    fun fromHtml(htmlText: String): Spanned = HtmlCompat.fromHtml(htmlText,
        HtmlCompat.FROM_HTML_MODE_LEGACY
    )
}
