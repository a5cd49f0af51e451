/*
 * Decides whether the app opens its login flow or its normal start flow, and shows a splash screen
 * for at least one second before doing so. onCreate handles the cases that end early: an activity
 * that is already running and a rooted device. It can also wipe stored cloud and user data when
 * asked, and it registers a broadcast receiver that can cancel the launch. startLoadingPartnerInfo
 * observes the interactor's readiness and error streams. When the app is ready, it either routes
 * at once or schedules a delayed job that checks launchAllowed. onDestroy unregisters the
 * receiver, dismisses any error dialog and cancels that job.
 */
package com.zentarix.client.ui

import analytics.logAccountEvent
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.WindowCompat
import app.archive.AuthController
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.getFormattedString
import app.ui.binding.SplashScreenBinding
import dialog.AlertDialogBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import notifications.CloudNotifier
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Splash screen activity.
 */
class SplashActivity : BaseActivity() {

    /* цель запуска - авторизация или домашня сторінка */
    private fun routeToStartScreen() {
        // A launch URI whose host is "signin" selects the login scenario, and a missing URI or any
        // other host selects the app-start scenario; the splash finishes in both cases.
        val launchUri = intent?.data

        when {
            launchUri?.host == "signin" -> {
                loginScenarioHandler.runLoginScenario(this)
            }
            else -> {
                loginScenarioHandler.runAppStartScenario(this)
            }
        }
        finish()
    }

    /**
     * Holds the pending delayed route, so a later readiness emission or onDestroy can cancel it.
     */
    private var loginJob: Job? = null
    /**
     * An absolute time in milliseconds, set in onCreate to the creation time plus 1000.
     */
    private var startDeadline = 0L

    /**
     * Kept so that an earlier error dialog can be dismissed before a new one is shown, and again
     * in onDestroy.
     */
    private var errorDialog: Dialog? = null

    private fun startLoadingPartnerInfo() {
        logger.info("startLoadingPartnerInfo")

        // Only a value of exactly true routes; false and null emissions are ignored.
        appStartInteractor.isAppReady().value.observe(this) { isAppReady ->
            logger.info("is app ready to start = $isAppReady")

            if (isAppReady == true) {
                // Drops a delayed route scheduled by an earlier emission, so that the two do not
                // both fire.
                loginJob?.cancel()

                // если подождали младше 1 сек, ждем до 1 сек для показа splash screen
                val currentTime = System.currentTimeMillis()
                // Example: created at 5000 gives a deadline of 6000. If the app is ready at 5300,
                // it waits 700 ms; if it is ready at 6200, it routes at once.
                if (currentTime >= startDeadline) {
                    routeToStartScreen()
                } else {
                    loginJob = applicationScope.launch {
                        // The remaining time is recomputed here. A non-positive delay returns
                        // immediately.
                        delay(startDeadline - System.currentTimeMillis())
                        // The cancel broadcast may arrive during the wait, and it clears this flag
                        // to stop the route.
                        if (launchAllowed) {
                            routeToStartScreen()
                        }
                    }
                }
            }
        }

        // Each emission first dismisses the current dialog; a null error only clears it. Retry
        // asks the interactor to try again, while cancel or back dismissal closes the splash.
        appStartInteractor.isAppReady().error.observe(this) { error ->
            mainHandler.post {
                errorDialog?.dismiss()

                if (error != null) {
                    errorDialog = AlertDialogBuilder(this)
                            .setMessage(R.string.app_start_error_message)
                            .setPositiveButton(R.string.app_start_error_retry) { _, _ ->
                                appStartInteractor.requestRetry()
                            }
                            .setNegativeButton(R.string.button_cancel) { _, _ ->
                                finish()
                            }
                            .setOnCancelListener {
                                finish()
                            }
                            .show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any early return, so it is always initialised when readiness is observed.
        startDeadline = System.currentTimeMillis() + 1000L // показываем окно хотя бы 1 сек

        // завершение уже запущенной/активной APP
        val isActivityAlreadyRunning = intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0
        // When an existing task is brought to front, only a signin deep link is forwarded, and no
        // UI is built.
        if (isActivityAlreadyRunning) {
            if (intent?.data?.host == "signin") {
                loginScenarioHandler.runLoginScenario(this)
            }
            finish()
            return
        }

        // Presence of the extra is enough, whatever its value. Because this clears cloudInfoHolder
        // first, the cloud selection step below finds nothing to show.
        if (intent.hasExtra(INTENT_EXTRA_CLEAR_CLOUDS)) {
            get<AuthController>().clearUserData()
            cloudInfoHolder.set(null)
            createNetworkSdk(this).clear()
            cloudNotifier.cancelCloudSelection()
        }

        // показываем диалог выбора облака, если в хранилище есть облачко
        cloudInfoHolder.get()?.also(cloudNotifier::showCloudSelection)

        // обработка broadcast сообщений
        try {
            // A failure here is only logged, and onDestroy guards its unregister call in the same
            // way.
            registerReceiver(cancelReceiver, IntentFilter(ACTION_CANCEL_START_SCREEN))
        } catch (exc: Exception) {
            logger.error("cannot register receiver for \"cancel start screen\" broadcasts")
        }

        logger.info("starting remembered: ${appStateHolder.get().isStartingActivityRemembered}")
        // This runs only once: the start is marked remembered and not started from a notification.
        if (!appStateHolder.get().isStartingActivityRemembered) {
            // copy keeps every other state field unchanged.
            appStateHolder.set(appStateHolder.get().copy(isStartingActivityRemembered = true, isStartedFromNotification = false))
        }

        WindowCompat.setDecorFitsSystemWindows(window, false) // activation of Inset Handling

        binding = SplashScreenBinding.inflate(layoutInflater)
        this.setContentView(binding.root)

        // Force portrait screen mode for this activity
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)

        findViewById<TextView>(R.id.version)?.text =
            "v. ${appVersionHolder.get()}"

        logger.info("starting start/login screen: $launchAllowed")

        // init rooted device
        isRooted = false

        // if device is rooted - show access alert
        isRooted = isRootDetected()

        // A rooted device gets an alert whose dismissal finishes the activity. The return skips
        // startLoadingPartnerInfo, so no routing happens.
        if (isRooted) {
            logger.info("Root access detected")
            accountManager.logAccountEvent("Security", "Root access detected")

            val builder = AlertDialogBuilder(this)
            builder.setTitle(R.string.root_alert_title)
                    .setMessage(builder.context.getFormattedString(R.string.root_alert_message))
                    .setNegativeButton(R.string.root_alert_exit, null)
                    .setOnDismissListener { finish() }
                    .show()
            return
        }

        startLoadingPartnerInfo()
    }

    private var isRooted = false

    override fun requiresLogin(): Boolean = false

    // используем receiver для завершения splash screen
    private val cancelReceiver = object : BroadcastReceiver() {
        // Any non-null broadcast on the registered action cancels the launch.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {// "отпустили" запуск следующей страницы
                logger.info("CompanionApp started, cancelling start activity launch...")
                launchAllowed = false
                finish()
            }
        }
    }

    /**
     * Written by the receiver and read inside the coroutine launched on applicationScope, so the
     * write must be visible across threads.
     */
    @Volatile
    private var launchAllowed = true

    /**
     * The receiver is unregistered, the dialog dismissed and the pending route cancelled before
     * the base class teardown.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(cancelReceiver)
        } catch (exc: Exception) {
            logger.error("cannot unregister receiver for \"cancel start screen\" broadcasts")
        }
        errorDialog?.dismiss()
        loginJob?.cancel()
        super.onDestroy()
    }

    private lateinit var binding: SplashScreenBinding

    /**
     * Resolved from Koin on first use; appStartInteractor below is resolved when the activity is
     * constructed.
     */
    private val cloudNotifier: CloudNotifier by lazy { get() }

    private val appStartInteractor: AppStartInteractor = get()

    companion object {
        const val INTENT_EXTRA_CLEAR_CLOUDS = "CLEAR_CLOUDS"
        const val ACTION_CANCEL_START_SCREEN = "com.getoco.cloudclient.CANCEL_START_SCREEN_ACTION"
    }
}
