/*
 * Holds app-wide settings and one-time UI flags in the "appInformation" preferences, mostly as
 * getter/setter pairs that commit synchronously. Cloud info is stored as SDK JSON, and unreadable
 * JSON reads back as null. New-feature tracking compares BuildConfig.NEW_FEATURES with a stored
 * set of names already shown. markNewFeaturesShowed fills that set, so later needToShow checks
 * return false for those names. clear() drops only three keys, leaving most flags in place.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.BuildConfig
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.client.ui.cameras.CamerasDisplayMode
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class AppInformationCache(context: Context) : CacheBase(context, "appInformation") {

    companion object {
        private const val EMAIL_CONFIRMATION_MESSAGE_TIME = "email_confirmation_message_time"
        private const val USER_ID_DELIMITER = "::"
        private const val CLOUD_INFO = "cloud_info"
        private const val COLOR_SCHEME = "color_scheme"
        private const val CAMERA_PERMISSION_DIALOG_SHOWN = "camera_permission_dialog_shown"
        private const val TUTORIAL_SHOWN = "tutorial_shown"
        private const val QR_SCANNER_ONBOARDING_SHOWN = "qr_scanner_onboarding_shown"
        private const val EVENTS_USER_CHANGED_DISPLAY_MODE = "events_user_changed_display_mode"
        private const val EVENT_DISPLAY_MODE_IS_CARD_VIEW = "event_display_mode_is_card_view"

        private const val READ_CONTACTS_PERMISSION_REQUESTED = "read_contacts_permission_requested"
        private const val USER_EVER_LOGGED_IN = "user_ever_logged_in"
        private const val PILOT_MESSAGE_SHOWN = "pilot_message_show"
        private const val CAMERAS_DISPLAY_MODE = "cameras_display_mode"
        private const val HW_DECODING_ENABLED = "hw_decoding_enabled"
        private const val START_SCREEN = "start_screen"

        private const val SHOWED_FEATURES = "features"

        private const val PREF_VERSION = "version"

        /**
         * Returned by getAppColorScheme until setAppColorScheme stores a value.
         */
        private val DEFAULT_COLOR_SCHEME = 1
    }

    /**
     * Replaces the base clear(), which would wipe the whole file. Only these three keys are
     * removed, so the tutorial, onboarding, version, feature and other flags survive.
     * "instance_id" is a literal key that none of the constants here define.
     */
    override fun clear() {
        preferences.edit().apply {
            remove("instance_id")
            remove(READ_CONTACTS_PERMISSION_REQUESTED)
            remove(CAMERAS_DISPLAY_MODE)
        }.commit()
    }

    /** The screen the app opens after sign-in ("groups" or "cameras"); null until one is stored. */
    var startScreen: String?
        get() = preferences.getString(START_SCREEN, null)
        set(value) {
            // Passing null removes the key, so the getter goes back to returning null.
            preferences.edit().putString(START_SCREEN, value).commit()
        }

    /** Confirmation message info */

    fun getEmailConfirmationMessageShownTime(userId: String): Long {
        // The key is per user: for userId "42" it is "email_confirmation_message_time::42". 0
        // means no time has been recorded for that user.
        return preferences.getLong(EMAIL_CONFIRMATION_MESSAGE_TIME + USER_ID_DELIMITER + userId, 0)
    }

    fun setEmailConfirmationMessageShownTime(userId: String, time: Long) {
        preferences.edit().putLong(EMAIL_CONFIRMATION_MESSAGE_TIME + USER_ID_DELIMITER + userId, time).commit()
    }

    /** Cloud info */

    fun getCloudInfo(): CloudInfo? {
        // A missing key returns null at once, without calling the parser.
        val cloudInfoJson = preferences.getString(CLOUD_INFO, null) ?: return null

        return try {
            // Any exception from parsing, such as malformed or incompatible JSON, is swallowed and
            // treated as having no cached info.
            ZentarixNetworkSdk.fromJson(cloudInfoJson, CloudInfo::class.java)
        } catch (ignored: Exception) {
            null
        }
    }

    fun updateCloudInfo(info: CloudInfo?) {
        preferences.edit().run {
            // A null argument removes the key rather than storing "null", so getCloudInfo returns
            // null afterwards.
            if (info == null) {
                remove(CLOUD_INFO)
            } else {
                putString(CLOUD_INFO, ZentarixNetworkSdk.toJson(info))
            }
            commit()
        }
    }

    /** App appearance */

    fun getAppColorScheme(): Int {
        return preferences.getInt(COLOR_SCHEME, DEFAULT_COLOR_SCHEME)
    }

    fun setAppColorScheme(colorScheme: Int) {
        preferences.edit().run {
            putInt(COLOR_SCHEME, colorScheme)
            commit()
        }
    }

    /** Camera permission */

    fun isCameraPermissionRequestedOnce(): Boolean {
        return preferences.getBoolean(CAMERA_PERMISSION_DIALOG_SHOWN, false)
    }

    fun setCameraPermissionRequestedOnce(value: Boolean) {
        preferences.edit().run {
            putBoolean(CAMERA_PERMISSION_DIALOG_SHOWN, value)
            commit()
        }
    }

    /** Tutorial */

    fun isTutorialShown(): Boolean {
        return preferences.getBoolean(TUTORIAL_SHOWN, false)
    }

    fun setTutorialShown(isTutorialShown: Boolean) {
        preferences.edit().run {
            putBoolean(TUTORIAL_SHOWN, isTutorialShown)
            commit()
        }
    }

    /** QR Scanner Onboarding */

    fun isQrOnboardingShown(): Boolean {
        return preferences.getBoolean(QR_SCANNER_ONBOARDING_SHOWN, false)
    }

    fun setQrOnboardingShown(value: Boolean) {
        preferences.edit().run {
            putBoolean(QR_SCANNER_ONBOARDING_SHOWN, value)
            commit()
        }
    }

    /** Events display mode */

    fun isEventsInCardViewMode(): Boolean {
        // Defaults to true, so card view is assumed until a value is stored.
        // isEventsInCardViewModeFlagPresent tells this default apart from a stored true.
        return preferences.getBoolean(EVENT_DISPLAY_MODE_IS_CARD_VIEW, true)
    }

    fun setEventsInCardViewMode(isCardView: Boolean) {
        preferences.edit().run {
            putBoolean(EVENT_DISPLAY_MODE_IS_CARD_VIEW, isCardView)
            commit()
        }
    }

    fun doesUserEverChangedDisplayMode(): Boolean {
        return preferences.getBoolean(EVENTS_USER_CHANGED_DISPLAY_MODE, false)
    }

    fun setUserEverChangedDisplayMode(userChangedDisplayMode: Boolean) {
        preferences.edit().run {
            putBoolean(EVENTS_USER_CHANGED_DISPLAY_MODE, userChangedDisplayMode)
            commit()
        }
    }

    /**
     * contains() reports whether a value was ever stored, regardless of what that value is.
     */
    val isEventsInCardViewModeFlagPresent: Boolean
        get() = preferences.contains(EVENT_DISPLAY_MODE_IS_CARD_VIEW)

    val isHwDecodingEnabled: Boolean
        get() = preferences.getBoolean(HW_DECODING_ENABLED, false)

    fun setHwDecodingEnabled(hwDecodingEnabled: Boolean) {
        preferences.edit().run {
            putBoolean(HW_DECODING_ENABLED, hwDecodingEnabled)
            commit()
        }
    }

    /**
     * It is true once setHwDecodingEnabled has run, even with false. This distinguishes an
     * explicit choice from the false default.
     */
    val isHwDecodingEnabledFlagPresent: Boolean
        get() = preferences.contains(HW_DECODING_ENABLED)

    fun setReadContactsPermissionRequested(isReadContactsPermissionRequested: Boolean) {
        preferences.edit().run {
            putBoolean(READ_CONTACTS_PERMISSION_REQUESTED, isReadContactsPermissionRequested)
            commit()
        }
    }

    fun isReadContactsPermissionRequested(): Boolean {
        return preferences.getBoolean(READ_CONTACTS_PERMISSION_REQUESTED, false)
    }

    fun isPilotMessageShown(): Boolean {
        return preferences.getBoolean(PILOT_MESSAGE_SHOWN, false)
    }

    fun setPilotMessageShow(isPilotMessageShown: Boolean) {
        preferences.edit().run {
            putBoolean(PILOT_MESSAGE_SHOWN, isPilotMessageShown)
            commit()
        }
    }

    var isUserEverLoggedIn: Boolean
        get() {
            return preferences.getBoolean(USER_EVER_LOGGED_IN, false)
        }
        set(userEverLoggedIn) {
            preferences.edit().run {
                putBoolean(USER_EVER_LOGGED_IN, userEverLoggedIn)
                commit()
            }
        }

    var camerasDisplayMode: CamerasDisplayMode
        get() {
            // With no stored value, the CAMERAS name is used. valueOf throws
            // IllegalArgumentException if the stored string no longer matches any
            // CamerasDisplayMode constant. checkNotNull only narrows the platform type returned by
            // getString.
            return CamerasDisplayMode.valueOf(
                checkNotNull(
                    preferences.getString(
                        CAMERAS_DISPLAY_MODE,
                        CamerasDisplayMode.CAMERAS.name
                    )
                )
            )
        }
        set(newValue) {
            preferences.edit().run {
                putString(CAMERAS_DISPLAY_MODE, newValue.name)
                commit()
            }
        }

    fun getVersion(defaultValue: String): String {
        // getString returns defaultValue when the key is absent, so the !! depends on a non-null
        // value being stored or passed.
        return preferences.getString(PREF_VERSION, defaultValue)!!
    }

    fun updateVersion(version: String) {
        preferences.edit().run {
            putString(PREF_VERSION, version)
            commit()
        }
    }

    /**
     * Adds every allowed name in the build's NEW_FEATURES to the stored shown set, keeping names
     * stored earlier. If NEW_FEATURES is null, an empty edit is committed and nothing changes.
     */
    fun markNewFeaturesShowed() {
        val preferences = preferences
        val edit = preferences.edit()

        val features = BuildConfig.NEW_FEATURES

        features?.let { featuresArray ->
            // The set returned by getStringSet must not be modified in place, so work on a copy
            val showedFeatures = HashSet(preferences.getStringSet(SHOWED_FEATURES, HashSet())!!)
            // For example, NEW_FEATURES ["a","b"] with stored {"c"} ends as {"a","b","c"}.
            for (s in featuresArray) {
                if (isFeatureAllowed(s)) {
                    showedFeatures.add(s)
                }
            }
            // Writes back the copied set, so the instance obtained from getStringSet is never
            // changed.
            edit.putStringSet(SHOWED_FEATURES, showedFeatures)
        }

        edit.commit()
    }

    fun needToShowNewFeature(featureName: String): Boolean {
        val preferences = preferences
        // The empty default set makes the !! hold when nothing has been marked yet.
        val showedFeatures = preferences.getStringSet(SHOWED_FEATURES, HashSet())!!

        return needToShowNewFeature(featureName, showedFeatures)
    }

    fun needToShowNewFeatures(): Boolean {
        val preferences = preferences
        val showedFeatures = preferences.getStringSet(SHOWED_FEATURES, HashSet())!!

        val features = BuildConfig.NEW_FEATURES
        // True when at least one configured feature is allowed and not yet shown. For example,
        // NEW_FEATURES ["a","b"] with stored {"a"} gives true; after markNewFeaturesShowed it
        // gives false. A null or empty array gives false.
        return features != null && features.isNotEmpty()
                && listOf(*features)
            .any {
                isFeatureAllowed(it) && !showedFeatures.contains(it)
            }
    }

    private fun needToShowNewFeature(featureName: String, showedFeatures: Set<String>): Boolean {
        val features = BuildConfig.NEW_FEATURES

        // The name must be listed in the current build's NEW_FEATURES. An unlisted name returns
        // false even if it was never shown.
        return features != null && listOf(*features).contains(featureName)
                && isFeatureAllowed(featureName)
                && !showedFeatures.contains(featureName)
    }

    private fun isFeatureAllowed(featureName: String): Boolean {
        return true
    }
}
