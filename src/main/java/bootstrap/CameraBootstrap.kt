/*
 * Extends the access token bootstrap to make sure a camera is known to CamerasProvider. After the
 * parent boot succeeds, it returns at once if cameraMap already holds cameraId; otherwise it loads
 * servers and checks the map again. A camera that is still missing yields a Failed state with a
 * NotFoundError (404, CAMERA_NOT_FOUND).
 */
package bootstrap

import app.archive.AuthController
import app.api.CloudInfoRepository
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Вспомогательный bootstrapper для обновления списка камер.
 *
 * 1. Загрузка access token и сохранение его в sdk
 * 2. Загрузка списка камер и серверов, если камера ещё не известна
 *
 */
class CameraBootstrap(
    accessTokenId: String,
    val cameraId: String,
    private val camerasProvider: CamerasProvider,
    authInteractor: AuthController,
    cloudInfoRepository: CloudInfoRepository
) : AccessTokenBootstrap(accessTokenId, authInteractor, cloudInfoRepository) {

    override suspend fun boot(): NetworkCallState<Any?> {

        // The token steps run first, so the SDK already holds the right user's token before
        // cameras are loaded.
        val state = super.boot()

        logger.log("BTSTRP start cameras list bootstrap for camera $cameraId")

        if (state !is NetworkCallState.Succeeded) {
            logger.log("BTSTRP unable to bootstrap access token")
            return state
        }

        val sdk = createZentarixNetworkSdk(this)

        logger.log("BTSTRP cameras list bootstrap, access token: ${sdk.accessTokenId}")

        // камера уже известна
        if (camerasProvider.cameraMap.containsKey(cameraId)) {
            logger.log("BTSTRP camera is already known, return success")
            return state
        }

        // Suspends until loadServers reports Succeeded or Failed; other states are ignored. The
        // resumed list is discarded, because the check below reads cameraMap rather than this
        // result.
        suspendCoroutine<List<Server>?> { cont ->
            camerasProvider.loadServers({ state: NetworkCallState<List<Server>> ->
                if (state is NetworkCallState.Succeeded) {
                    logger.log("BTSTRP OK ${state.value.size} cameras resumed")
                    cont.resume(state.value)
                } else if (state is NetworkCallState.Failed) {
                    logger.log("BTSTRP FAILED cameras request: ${state.error}")
                    cont.resume(null)
                }
            }.adopt())
        }

        // камера обнаружена
        if (camerasProvider.cameraMap.containsKey(cameraId)) {
            logger.log("BTSTRP camera found, return success")
            // Unlike the early return, this success carries neither a call nor a value, rather
            // than the token state.
            return NetworkCallState.Succeeded(null, null)
        }

        // камера не была найдена
        val message = "Camera $cameraId not found for user ${sdk.accessToken?.ownerTag}"
        val error = NotFoundError(404, "CAMERA_NOT_FOUND", message)

        logger.log("BTSTRP $message")

        return NetworkCallState.Failed(null, error)
    }
}
