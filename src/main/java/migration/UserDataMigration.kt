package migration

import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasDisplayMode
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import decoding.HwDecodingHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Moves stored user data to what the current configuration expects. Run once the remote config
 * has been fetched: where the config forces the cameras list over groups, a user who never chose
 * a display mode is moved to the cameras list. The hardware-decoding choice (stored, or the config's
 * default) is handed to the video player, which starts with its own default.
 */
object UserDataMigration : KoinComponent {
    fun migrate(userDataCache: UserDataCache) {
        val forceCamerasList = get<RemoteConfigManager>().isForceCamerasListOverGroups()
        if (forceCamerasList && !userDataCache.getDoesUserEverChangedDisplayMode()) {
            userDataCache.camerasDisplayMode = CamerasDisplayMode.CAMERAS
        }
        HwDecodingHelper.apply(userDataCache)
    }
}
