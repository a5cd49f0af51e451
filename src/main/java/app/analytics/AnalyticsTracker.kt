package app.analytics

import android.app.Activity
import android.app.AlarmManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.bundle.BundleBuilder
import events.AnalyticsEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.CameraMap
import app.api.UserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Main object for instrumenting the logging system.
 */
class AnalyticsTracker : KoinComponent {

    companion object

    private val analytics by inject<FirebaseAnalytics>()

    /**
     * Logs a screen view for an activity.
     */
    fun trackScreen(activity: Activity, screenName: String) {
        trackScreen(activity.javaClass, screenName)
    }

    /**
     * Logs a screen view for a fragment.
     */
    fun trackScreen(fragment: Fragment, screenName: String) {
        trackScreen(fragment.javaClass, screenName)
    }

    /**
     * Logs a screen view event with the screen name and the screen's class name.
     */
    private fun trackScreen(screenClass: Class<out Any>, screenName: String) {
        val eventData = BundleBuilder().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.simpleName)
        }.bundle
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, eventData)
    }

    /**
     * Last session time
     */
    private var lastSessionTime: Long = 0

    /**
     * Set user properties for instance
     */
    fun updateUserProperties(): FirebaseAnalytics = analytics.apply {
        // Any failure reading the token clears the user id instead of leaving the previous one.
        try {
            val ownerId = createZentarixNetworkSdk().accessToken?.ownerId?.toString()

            ownerId?.let {
                analytics.setUserId(it)
            }
        } catch (e: Exception) {
            analytics.setUserId(null)
        }

        // Handling cameras count
        val map = get<CameraMap>()
        var count = 0
        // Only cameras the user owns are counted.
        for ((_, value) in map) {
            if (value.first.isOwner) count++
        }
        // Handling account age
        val currentUser = get<UserRepository>().userOrNull
        var userAge: Long? = null
        val now = System.currentTimeMillis()

        // Age is computed at most once per hour. lastSessionTime starts at 0, so the first call
        // always computes it. Otherwise userAge stays null and account_age is not set on this
        // call.
        if (now - lastSessionTime > AlarmManager.INTERVAL_HOUR) {
            lastSessionTime = now

            if (null != currentUser) {
                // The age is in milliseconds. For example, registering 2 days ago gives
                // 172,800,000.
                userAge = currentUser.registrationTime?.let { now - it.time }
            }
        }

        val properties = mapOf(
            "account_age" to userAge,
            "account_type" to currentUser?.accountType,
            "cameras_count" to count,
            "instance_id" to FirebaseInstanceId.getInstance().id,
            "scope" to "dev-mobile"
        )

        // Null values are skipped, so a property is only written when it has a value.
        for ((name, value) in properties) {
            value?.let {
                analytics.setUserProperty(name, it.toString())
            }
        }
    }

    /**
     * Creates and logs a new event.
     *
     * Adds current user id to the event (if available) and the "debug" dimension.
     */
    fun logEvent(category: String, action: String? = null, label: String? = null) {
        // The "debug" dimension is always present, so the bundle is never empty and this event is
        // always logged.
        val userId = createZentarixNetworkSdk().accessToken?.ownerId
        logEvent(
            category = category,
            action = action,
            label = label,
            user = userId,
            dimensionValue = "debug"
        )
    }

    /**
     * Creates and logs a complex event that may contain custom dimension value.
     */
    @JvmOverloads
    fun logEvent(category: String?, action: String? = null,
                 label: String? = null, user: Long? = null, value: Long? = null,
                 dimensionValue: String? = null): FirebaseAnalytics = analytics.apply {
        val eventData = Bundle().apply {
            category?.let { putString("category", category) }
            action?.let { putString("action", action) }
            label?.let { putString("label", label) }
            value?.let { putLong("value", value) }
            user?.let { putLong("user", user) }
            dimensionValue?.let { putString("dimension", dimensionValue) }
        }
        // Every such event is logged under the single name "event". A call with all fields null
        // logs nothing.
        if (!eventData.isEmpty) analytics.logEvent("event", eventData)
    }

    /**
     * Logs a category/action/label event, with the owner's id when the caller gives it.
     */
    @JvmOverloads
    fun trackEvent(category: String, action: String? = null, label: String? = null, user: Long? = null) {
        if (user == null) logEvent(category, action, label) else logEvent(category, action, label, user)
    }

    /**
     * Logs a category/action/label event with a count (e.g. the cameras of a layout), with the
     * owner's id when known.
     */
    fun trackEventWithValue(category: String, action: String?, label: String?, value: Long) {
        val userId = createZentarixNetworkSdk().accessToken?.ownerId
        logEvent(category, action, label, userId, value, "debug")
    }

    /**
     * Another signature for Firebase events.
     */
    fun logEvent(event: AnalyticsEvent) {
        analytics.logEvent(event.name, event.params)
    }

    /** Records a handled error as a non-fatal report. */
    fun reportError(error: Throwable) = Firebase.crashlytics.recordException(error)
}
