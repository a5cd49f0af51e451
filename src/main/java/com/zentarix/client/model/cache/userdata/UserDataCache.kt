/*
 * Gathers the app's stored per-user and per-device settings behind one object, built on the
 * application context. Each property or method forwards to one of fourteen small caches, and a few
 * add logic of their own. Changing the login clears the camera roster and notification counts, and
 * clearAll wipes ten of the caches. Usage time is stored under both the current login and a uid
 * made for this instance. Hardware decoding falls back to remote config when no local choice is
 * stored.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import app.preview.EventPreviewParams
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.CacheOwner
import com.zentarix.client.common.CredentialsProvider
import com.zentarix.client.common.UsageTimeHolder
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.cameras.CamerasDisplayMode
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.CloudInfo
import java.util.UUID

class UserDataCache(
    applicationContext: Context,
    private val remoteConfigManager: RemoteConfigManager
) : UsageTimeHolder, CredentialsProvider, CacheOwner {

    private val accessTokenCache = AccessTokenCache(applicationContext)
    private val appInformationCache = AppInformationCache(applicationContext)
    private val camerasRosterCache = CamerasRosterCache(applicationContext)
    private val credentialsCache = CredentialsCache(applicationContext)
    private val notificationsCountCache = NotificationsCountCache(applicationContext)
    private val currentCameraCache = CurrentCameraCache(applicationContext)
    private val playerCache = PlayerCache(applicationContext)
    private val fcmCache = FcmCache(applicationContext)
    private val debugCache = DebugDataCache(applicationContext)
    private val passcodeCache = PasscodeCache(applicationContext)
    /**
     * Exposed directly, unlike the others, so callers work with this cache's own API; clearAll
     * still clears it.
     */
    val faceRecognitionCache = FaceRecognitionCache(applicationContext)
    private val deviceIdCache = DeviceIdCache(applicationContext)
    /**
     * Exposed directly like faceRecognitionCache and also included in clearAll.
     */
    val camerasLocalCache = CamerasLocalCache(applicationContext)
    private val migrationsCache = MigrationsCache(applicationContext)

    // Generated anew for each instance
    private val appInstanceUid = UUID.randomUUID().toString()

    /**
     * Passcode, player, device id and migration caches are not in this list, so stored PINs, the
     * PTZ help flag, the device id and migration flags survive a clear. Login lives in
     * credentialsCache, so clearing it here bypasses the login setter's own clearing.
     */
    fun clearAll() {
        listOf(
            accessTokenCache,
            camerasRosterCache,
            credentialsCache,
            notificationsCountCache,
            appInformationCache,
            currentCameraCache,
            camerasLocalCache,
            fcmCache,
            debugCache,
            faceRecognitionCache
        ).forEach { it.clear() }
    }

    fun getEmailConfirmationMessageShownTime(userId: String): Long =
        appInformationCache.getEmailConfirmationMessageShownTime(userId)

    val notificationsCount: Int get() = notificationsCountCache.getAll()

    /**
     * A locally stored choice always wins: if the user turned decoding off, the result is false
     * even when remote config defaults to true. Only when no flag has been stored is the remote
     * default used.
     */
    fun isHwDecodingEnabled(): Boolean {
        return if (appInformationCache.isHwDecodingEnabledFlagPresent) {
            appInformationCache.isHwDecodingEnabled
        } else {
            remoteConfigManager.isHwDecodingByDefault()
        }
    }

    fun needToShowNewFeature(featureName: String): Boolean =
        appInformationCache.needToShowNewFeature(featureName)


    fun setEmailConfirmationMessageShownTime(userId: String, time: Long) =
        appInformationCache.setEmailConfirmationMessageShownTime(userId, time)

    /**
     * Reads and writes go straight to credentialsCache, so the value survives process restarts.
     */
    override var login: String?
        get() = credentialsCache.login
        set(login) {
        // Any change clears the user-bound data, including null to a name, a name to null or one
        // account to another. Assigning the same login again clears nothing.
        if (this.login != login) {
            listOf(
                camerasRosterCache,
                notificationsCountCache
            ).forEach { it.clear() }
        }
        // Must come after the comparison: storing first would make login return the new value
        // and the caches would never be cleared.
        credentialsCache.login = login
    }

    fun setPin(userEmail: String, pin: String?) = passcodeCache.setPin(userEmail, pin)

    fun setPinBiometricEnabled(userEmail: String, value: Boolean) =
        passcodeCache.setBiometricEnabled(userEmail, value)

    /**
     * Stamps the current wall-clock time; invalidateUsageTime stores -1 and unsetUsageTime stores
     * null through the same private method.
     */
    override fun updateUsageTime() = updateUsageTime(System.currentTimeMillis())

    private fun updateUsageTime(value: Long?) {
        // With no login or an empty one, nothing is written. The entry is keyed by both this
        // instance's uid and the login, so two logins, or two instances, keep separate times.
        login?.takeIf { it.isNotEmpty() }?.let { login ->
            credentialsCache.putLastAppUsageTime(appInstanceUid, login, value)
        }
    }

    fun getNotificationsCount(eventType: Int): Int = notificationsCountCache[eventType]

    fun clearNotificationsCount() = notificationsCountCache.clear()

    var appColorScheme: Int
        get() = appInformationCache.getAppColorScheme()
        set(value) = appInformationCache.setAppColorScheme(value)

    var camerasDisplayMode: CamerasDisplayMode
        get() = appInformationCache.camerasDisplayMode
        set(value) { appInformationCache.camerasDisplayMode = value }

    /**
     * Reads come back from the roster cache as stored, so a roster survives until clearAll or a
     * login change.
     */
    var camerasRoster: List<Server>?
        get() = camerasRosterCache.get()
        set(value) {
            // Assigning null is ignored rather than clearing the roster.
            value?.let { camerasRosterCache.update(value) }
        }

    var cloudInfo: CloudInfo?
        get() = appInformationCache.getCloudInfo()
        set(value) = appInformationCache.updateCloudInfo(value)

    /**
     * The getter never returns null: it builds a new wrapper around whatever token is stored, even
     * when none is. Setting null credentials stores a null token.
     */
    override var credentials: AppUserCredentials?
        get() = AppUserCredentials(accessTokenCache.get())
        set(value) = accessTokenCache.set(value?.accessToken)

    var currentCameraContext: CameraContext?
        get() = currentCameraCache.get()
        set(value) {
            // As with camerasRoster, assigning null leaves the stored camera context in place.
            value?.let { currentCameraCache.update(value) }
        }

    fun getDebugEmailBanner(): Boolean = debugCache.debugEmailBanner

    fun getDebugEventsConfig(): EventPreviewParams? = debugCache.eventsConfig()

    /**
     * Not part of clearAll, so the same id is returned after a logout.
     */
    fun getDeviceId(): String = deviceIdCache.getOrGenerateDeviceId()

    fun getDoesUserEverChangedDisplayMode(): Boolean =
        appInformationCache.doesUserEverChangedDisplayMode()

    /**
     * Uses the same uid-and-login pair as updateUsageTime, so it reads back what this instance
     * stored for the current login. That may be a time, -1 after invalidateUsageTime, or null
     * after unsetUsageTime.
     */
    fun getLastAppUsageTime(): Long? =
        credentialsCache.getLastAppUsageTime(appInstanceUid, login)

    val lastNotificationTime: Long get() = fcmCache.lastNotificationtime

    fun getLastRegisteredFcmToken(): String? = fcmCache.fcmToken

    var lastTokenRefreshMillis: Long
        get() = debugCache.tokenRefreshMillis
        set(value) { debugCache.tokenRefreshMillis = value }


    fun getPin(userEmail: String?): String? = passcodeCache.getPin(userEmail)

    fun getUseRandomUid(): Boolean = debugCache.isUidRandom

    var startScreen: String?
        get() = appInformationCache.startScreen
        set(value) { appInformationCache.startScreen = value }

    var wasLoginEverPerformed: Boolean
        get() = appInformationCache.isUserEverLoggedIn
        set(value) { appInformationCache.isUserEverLoggedIn = value }

    var wasUserEverLoggedInMigrationMade: Boolean
        get() = migrationsCache.wasUserEverLoggedInMigrationMade()
        set(value) = migrationsCache.setUserEverLoggedInMigrationMade(value)

    override fun invalidateUsageTime() = updateUsageTime(-1)

    fun isCameraPermissionRequestedOnce(): Boolean =
        appInformationCache.isCameraPermissionRequestedOnce()

    /**
     * Lets callers tell a stored card-view choice apart from the default returned by
     * isEventsInCardViewMode, in the same way as the hardware decoding flag.
     */
    val isEventsCardViewFlagPresent: Boolean get() = appInformationCache.isEventsInCardViewModeFlagPresent

    fun isEventsInCardViewMode(): Boolean {
        return appInformationCache.isEventsInCardViewMode()
    }

    fun isPilotMessageShown(): Boolean = appInformationCache.isPilotMessageShown()

    fun isPinBiometricEnabled(userEmail: String?): Boolean =
        passcodeCache.isBiometricEnabled(userEmail)

    /**
     * The PTZ help flag is the only value held by playerCache; setPtzHelpShowed writes it back.
     */
    fun isPtzHelpShowed(): Boolean = playerCache.get()

    fun isQrOnboardingShownOnce(): Boolean = appInformationCache.isQrOnboardingShown()

    fun isReadContactsPermissionRequested(): Boolean =
        appInformationCache.isReadContactsPermissionRequested()

    var isTutorialShown: Boolean
        get() = appInformationCache.isTutorialShown()
        set(value) = appInformationCache.setTutorialShown(value)

    fun markNewFeaturesShowed() = appInformationCache.markNewFeaturesShowed()

    fun needToShowNewFeatures(): Boolean = appInformationCache.needToShowNewFeatures()


    fun setCameraPermissionRequestedOnce(value: Boolean) =
        appInformationCache.setCameraPermissionRequestedOnce(value)





    fun setDebugEmailBanner(value: Boolean) { debugCache.debugEmailBanner = value }

    fun setDebugEventsConfig(value: EventPreviewParams?) =
        debugCache.updateEventsConfig(value)

    fun setDoesUserEverChangedDisplayMode(value: Boolean) =
        appInformationCache.setUserEverChangedDisplayMode(value)

    fun setEventsInCardViewMode(value: Boolean) = appInformationCache.setEventsInCardViewMode(value)

    fun setHwDecodingEnabled(value: Boolean) = appInformationCache.setHwDecodingEnabled(value)

    fun setLastRegisteredFcmToken(value: String?) { fcmCache.fcmToken = value }


    fun setNotificationsCount(type: Int, value: Int) = notificationsCountCache.update(type, value)

    fun setPilotMessageShown(value: Boolean) = appInformationCache.setPilotMessageShow(value)

    fun setPtzHelpShowed(value: Boolean) = playerCache.update(value)

    fun setQrOnboardingShownOnce(value: Boolean) = appInformationCache.setQrOnboardingShown(value)

    fun setReadContactsPermissionRequested(value: Boolean) =
        appInformationCache.setReadContactsPermissionRequested(value)


    /**
     * Debug switch stored in debugCache, which clearAll wipes along with the other debug values.
     */
    fun setUseRandomUid(value: Boolean) = debugCache.setRandomUid(value)



    /**
     * Writes null instead of -1, so the stored time is absent rather than marked invalid. Like the
     * other two paths, it is skipped when no login is set.
     */
    override fun unsetUsageTime() = updateUsageTime(null)

    fun updateLastNotificationTime() = fcmCache.updateLastNotificationtime()
}
