/*
 * Restores a session from an access token identifier in three suspending steps: make sure cloud
 * info is loaded, clone the token through the public API, and, if the clone belongs to another
 * owner, clear user data and wait for logout to finish before assigning the new token to the SDK.
 * boot returns the clone call's state or an early failure. bootAsync runs boot in GlobalScope and
 * passes the result to a CallStatusListener.
 */
package bootstrap

import androidx.lifecycle.Observer
import app.archive.AuthController
import app.api.CloudInfoRepository
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.kt.awaitState
import com.zentarix.client.utility.kt.launchInScope
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import app.ui.common.awaitFirstResult
import app.ui.common.hasValue
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Bootstrapper обновления сессии.
 *  1. Запрос информации об облаке, если она ещё не загружена
 *  2. Клонирование access token по его идентификатору
 *  3. Замена текущей сессии, если токен принадлежит другому пользователю
 *
 *  @param accessTokenId - идентификатор токена авторизации
 */
open class AccessTokenBootstrap(
    val accessTokenId: String,
    protected val authInteractor: AuthController,
    private val cloudInfoRepository: CloudInfoRepository
) : KoinComponent {

    val logger: Logger by inject()

    open suspend fun boot(): NetworkCallState<Any?> {

        logger.log("BTSTRP boot access token bootstrap for $accessTokenId")

        // проверка есть ли данные по облаку, если нет, то запросим и дождемся
        if (!cloudInfoRepository.cloudInfoLiveData.hasValue()) {
            // The update is requested before awaiting so that awaitFirstResult has a value to wait
            // for. Any exception while waiting becomes a Failed state: a NetworkError is kept as
            // it is, and anything else is wrapped in ExceptionError.
            cloudInfoRepository.requestCloudInfoUpdate()
            try {
                cloudInfoRepository.cloudInfoLiveData.awaitFirstResult()
            } catch (e: Exception) {
                e.printStackTrace()
                return NetworkCallState.Failed(null, e as? NetworkError ?: ExceptionError(e))
            }
        }

        // получаем SDK
        val sdk = createZentarixNetworkSdk(this)

        // A missing service, a null call or a state of another type all become Failed, with no
        // call and no error.
        val state = sdk.publicApi5Service
            ?.cloneAccessToken(accessTokenId, true)
            ?.awaitState() as? NetworkCallState<Any?>
            ?: NetworkCallState.Failed(null, null)

        logger.log("BTSTRP access token state: ${state.status}")

        if (state !is NetworkCallState.Succeeded) {
            logger.log("BTSTRP access token bootstrap failed")
            return state
        }

        val holder = state.value as AccessTokenHolder

        val newToken = holder.accessToken

        val accessToken = sdk.accessToken

        // Tokens are compared only by ownerTag. When the SDK has no token yet, the null tag
        // differs from any non-null new tag, so the logout path runs.
        if (accessToken?.ownerTag != newToken.ownerTag) { // если пришел токен от нового пользователя
            logger.log("BTSTRP access token of old user ${accessToken?.ownerTag} has changed with new user ${newToken.ownerTag}.")

            // Suspends boot until the logout observer resumes it, so the new token is assigned
            // only after the logout started by clearUserData reports completion.
            suspendCoroutine<Unit> { cont ->
                authInteractor.clearUserData()

                // дожидаемся завершения логаута, после чего устанавливаем новый токен
                authInteractor.logoutLiveData.progress.observeForever(object : Observer<Boolean?> {

                    override fun onChanged(t: Boolean?) {

                        // Null and true values are ignored. The observer removes itself on the
                        // first false, so cont is resumed only once.
                        if (t == false) { // логаут завершён
                            authInteractor.logoutLiveData.progress.removeObserver(this)

                            sdk.assignAccessToken(newToken)

                            logger.log("BTSTRP logout done, access token updated, token: ${sdk.accessTokenId}")

                            return cont.resume(Unit)
                        }
                    }

                })
            }
        } else {  // если токен от того же пользователя - просто обновим текущий
            logger.log("BTSTRP new access token is same, don't update old one.")
        }

        return state
    }

    /**
     * The job runs in GlobalScope and is not tied to any lifecycle, so only the returned Job can
     * cancel it. The listener receives the state's call, status, payload and network error.
     */
    fun bootAsync(listener: CallStatusListener<Any?>): Job {
        return GlobalScope.launchInScope {
            val state = boot()
            listener.onChanged(state.call, state.status, state.payload, state.networkError)
        }
    }
}
