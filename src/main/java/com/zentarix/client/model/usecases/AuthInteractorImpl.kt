/*
 * Coordinates login and logout around the auth state LiveData held by AuthStateRepository. At
 * construction, two forever observers react to that state: a logged-in session triggers the
 * event-type fetch, requests for missing post-login and user data, and the banner mode, while a
 * non-credential AuthError forces a logout without token revocation. While the process is started
 * and the user is logged in, cameras are refreshed in a loop. Password and token logins register a
 * one-shot observer that resets per-user caches when the login changes. Logout runs its cleanup on
 * mainScope and reports progress, error and completion through logoutLiveData.
 */
package com.zentarix.client.model.usecases

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.WorkManager
import app.api.AuthStateRepository
import app.api.ExportedRecordsRepository
import app.api.LoginDataRepository
import app.api.UserRepository
import app.archive.AuthController
import app.ext2.rethrowIfCancelled
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.hasValue
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.UsageTimeHolder
import com.zentarix.client.data.events.EventTypesWorker
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.services.firebase.fcm.FcmSubscription
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ListConsumer
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import db.eventtype.EventsRepository
import folders.FolderListProvider
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Logger
import notifications2.CameraEventNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import values.MutableValue as AdditionalPermissionsHolder
import tracking.FcmEventsTracker

/**
 * Apart from the pending token call, the one-shot login observer and the logout LiveData, all
 * state is reached through the injected collaborators.
 */
class AuthInteractorImpl(
    dispatchersProvider: ScopeProvider,
    private val authRepository: AuthStateRepository,
    private val eventsRepository: EventsRepository,
    private val afterLoginDataRepository: LoginDataRepository,
    private val context: Context,
    private val fcmEventsTracker: FcmEventsTracker,
    private val userDataCache: UserDataCache,
    private val notificationsController: CameraEventNotifier,
    private val camerasProvider: CamerasProvider,
    private val bannerManager: BannerManager,
    private val serverIRosterHolder: ListConsumer<Server>,
    private val folderListProvider: FolderListProvider,
    private val appUserRepository: UserRepository,
    private val usageTimeHolder: UsageTimeHolder,
    private val isAdditionalPermissionsRequestedHolder: AdditionalPermissionsHolder<Boolean>,
) : AuthController, KoinComponent {

    private val logger: Logger by inject()

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; mainScope runs the logout
     * cleanup and workerScope runs the event-type fetch.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.getScope())
    private val workerScope = CoroutineScope(SupervisorJob() + dispatchersProvider.getSecondaryScope())

    /**
     * During a logout, value is false and progress is true; when cleanup finishes, value becomes
     * true and error holds the AuthError that ended the session, if there was one.
     */
    private val _logoutLiveData = MutableAsyncLiveData<Boolean>()
    override val logoutLiveData: AsyncLiveData<Boolean> get() = _logoutLiveData

    override val authStateLiveData: AsyncLiveData<Boolean> = authRepository.authStateLiveData

    /**
     * Kept only so cancelPendingLogin can cancel it; each password login replaces it.
     */
    private var lastRequestTokenCall: NetworkCall<AccessToken>? = null

    init {
        // Credential errors such as a rejected password are excluded, so only a session that was
        // already logged in gets torn down here.
        authRepository.authStateLiveData.error.observeForever {
            if (it is AuthError &&
                authRepository.authStateLiveData.value.value == true &&
                !it.isCredentialsError()
            ) {
                // The server ended the session: the error stays as the logout's, for the warning.
                logout(revokeToken = false, endedBy = it)
            }
        }
        // Runs on every state change, including null and false, so the banner mode is reset on
        // logout too.
        authRepository.authStateLiveData.value.observeForever { isLoggedIn ->
            if (isLoggedIn == true) {
                fetchEventTypes()
                // The hasValue checks keep data that is already loaded from being requested again
                // on each login emission.
                if (!afterLoginDataRepository.afterLoginDataLiveData.hasValue()) {
                    afterLoginDataRepository.requestLoginDataUpdate()
                }
                if (!appUserRepository.appUserLiveData.hasValue()) {
                    appUserRepository.requestUserUpdate()
                }
            }
            bannerManager.mode =
                if (isLoggedIn == true) {
                    BannerManager.Mode.AUTHORIZED
                } else {
                    BannerManager.Mode.STATIC
                }
        }

        val lifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels this block when the app drops below STARTED and restarts
            // it on return.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // filterNotNull skips the unset state; collectLatest cancels the running refresh
                // loop when the state changes, so a switch to false stops the refreshing.
                authRepository.authStateLiveData.value.asFlow().filterNotNull().collectLatest { value ->
                    if (value) {
                        while (true) { // Keep loop until coroutine is cancelled.
                            // A successful refresh waits 10 seconds before the next one, while a
                            // thrown exception retries after 1 second.
                            val nextDelay = try {
                                camerasProvider.refreshCameras()
                                DELAY_AFTER_IMAGES_UPDATE
                            } catch (_: Exception) {
                                DELAY_ON_IMAGES_ERROR
                            }
                            delay(nextDelay)
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires an access token in the SDK; without one it records the exception to Crashlytics and
     * fetches nothing.
     */
    private fun fetchEventTypes() {
        val hasAccessToken =
            createZentarixNetworkSdk().hasAccessToken()
        if (!hasAccessToken) {
            FirebaseCrashlytics.getInstance()
                .recordException(IllegalStateException("Update event types: No token after login"))
            return
        }
        val workManager = WorkManager.getInstance(context.applicationContext)
        // Cancels any WorkManager work tagged with EventTypesWorker's class name before fetching
        // directly.
        workManager.cancelAllWorkByTag(EventTypesWorker::class.java.name)
        workerScope.launch {
            // Makes up to three attempts, logged as #0 to #2; the first success returns from the
            // coroutine, and each failure is followed by a 2000 ms wait.
            for (i in 0 until 3) {
                try {
                    eventsRepository.fetchEventTypes()
                    return@launch
                } catch (e: Exception) {
                    e.rethrowIfCancelled()
                    FirebaseCrashlytics.getInstance().log("Event types update attempt #$i")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                delay(TIME_BETWEEN_ATTEMPTS)
            }
        }
    }

    /**
     * At most one pending login callback exists at a time.
     */
    private var loginObserver: Observer<Boolean>? = null

    /**
     * Removing the previous observer first means only the latest login's callback can run. The new
     * observer removes itself on the first true value and then runs the callback. Because LiveData
     * delivers the current value on registration, an already-true state runs the callback at once.
     */
    private fun performActionIfLoginSuccess(callback: () -> Unit) {
        authRepository.authStateLiveData.value.removeObserver(loginObserver ?: Observer {})
        loginObserver = Observer { isAuthorized ->
            if (isAuthorized == true) {
                authRepository.authStateLiveData.value.removeObserver(loginObserver ?: Observer {})
                callback()
            }
        }
        authRepository.authStateLiveData.value.observeForever(loginObserver!!)
    }

    /**
     * Only a login that differs from the cached one clears cameras, servers and folders and stores
     * the new login, credentials from the SDK's current token, and the usage time. The same login
     * keeps its caches.
     */
    private fun performAfterLoginActions(login: String) {
        if (userDataCache.login != login) {
            camerasProvider.clear()
            serverIRosterHolder.process(null)
            folderListProvider.clearFolders()
            userDataCache.login = login
            userDataCache.credentials = AppUserCredentials(createZentarixNetworkSdk().accessToken)
            usageTimeHolder.updateUsageTime()
        }
        userDataCache.wasLoginEverPerformed = true
    }

    override fun cancelPendingLogin() {
        lastRequestTokenCall?.cancel()
        lastRequestTokenCall = null
    }

    override fun logInUsingPassword(login: String, password: String) {
        val sdk = createZentarixNetworkSdk()
        logger.debug("logInUsingPassword")

        // A login already in progress makes this call a no-op; lastRequestTokenCall is left
        // untouched.
        if (authRepository.authStateLiveData.progress.value == true) {
            logger.debug("login ignored: in progress")
            return
        }

        lastRequestTokenCall = sdk.requestAccessToken(login, password)
        performActionIfLoginSuccess {
            performAfterLoginActions(login)
        }
    }

    override fun loginUsingAccessToken(login: String, accessToken: AccessToken) {
        // The token is placed in the SDK before the observer is registered, so the credentials
        // saved after login read this token.
        createZentarixNetworkSdk().accessToken = accessToken
        performActionIfLoginSuccess {
            performAfterLoginActions(login)
        }
    }

    /**
     * A user-initiated logout also revokes the token on the server.
     */
    override fun logout() = logout(revokeToken = true)

    override fun requestAuthStateUpdate() {
        logger.debug("requestAuthStateUpdate")
        authRepository.checkAccessToken()
    }

    /**
     * A second call while a logout is running returns at once. endedBy is published as the logout
     * error only after cleanup completes.
     */
    private fun logout(revokeToken: Boolean, endedBy: AuthError? = null) {
        logger.debug("logout, revokeToken = $revokeToken")

        if (_logoutLiveData.progressMutable.value == true) {
            logger.debug("logout is currently in progress")
            return
        }

        _logoutLiveData.progressMutable.value = true

        // Resetting error and value first lets observers tell a new run from the previous result.
        _logoutLiveData.errorMutable.value = null
        _logoutLiveData.valueMutable.value = false

        mainScope.launch {
            val sdk = createZentarixNetworkSdk()

            notificationsController.cancelAllNotifications()
            FcmSubscriptionWorker.startUnsubscribe(
                context,
                "logout",
                fcmEventsTracker,
            )

            logger.info("FCM Notifications: unsubscribe process started.")

            // With no registered FCM token, the direct unsubscribe is skipped and only the
            // worker-based unsubscribe runs.
            val token = userDataCache.getLastRegisteredFcmToken()
            if (token != null) {
                logger.info("FCM Notifications: unsubscribe - starting...")
                FcmSubscription.unsubscribe(context, token, userDataCache)
                logger.info("FCM Notifications: unsubscribe - done")
                logger.info("FCM Notifications: logout; unsubscribe FCM token")
            }

            if (revokeToken) {
                try {
                    val service = sdk.api5Service
                    // If there is no token, no token id or no api5Service, no revoke call is made.
                    val call = sdk.accessToken?.id?.let { service?.revokeAccessToken(it) }
                    call?.executeAsync()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    // Exceptions that are not a NetworkError leave the error null.
                    _logoutLiveData.errorMutable.value = exception as? NetworkError
                }
            }

            // The SDK, caches and folders are cleared even if revocation failed.
            sdk.clear()
            camerasProvider.clear()
            serverIRosterHolder.process(null)
            userDataCache.clearAll()
            folderListProvider.clearFolders()

            logger.info("Clean up password cache after logout.")
            isAdditionalPermissionsRequestedHolder.value = false

            // Resolved from Koin at call time rather than injected through the constructor.
            get<ExportedRecordsRepository>().clearExportedRecords()

            // Requesting fresh user and post-login data after clearing refills those LiveData for
            // the logged-out state.
            appUserRepository.requestUserUpdate()
            afterLoginDataRepository.requestLoginDataUpdate()

            // Progress is cleared before value becomes true, so an observer of the value never
            // sees a logout still in progress.
            _logoutLiveData.progressMutable.value = false

            _logoutLiveData.errorMutable.value = endedBy
            _logoutLiveData.valueMutable.value = true
        }
    }

    /**
     * Runs the same cleanup as logout but keeps the server-side token unrevoked.
     */
    override fun clearUserData() {
        logout(revokeToken = false)
    }

    /**
     * Delegates to the repository to clear the stored auth error once it has been shown.
     */
    override fun setAuthErrorShown() {
        authRepository.nullifyError()
    }

    companion object {
        private val DELAY_AFTER_IMAGES_UPDATE = 10.seconds
        private val DELAY_ON_IMAGES_ERROR = 1.seconds
        private const val TIME_BETWEEN_ATTEMPTS = 2000L
    }
}
