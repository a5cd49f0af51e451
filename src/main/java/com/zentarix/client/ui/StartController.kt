/*
 * Shows the welcome screen with sign-up and sign-in entries, and decides at creation whether to
 * close at once, resume a stored session or fall back to checkPlayServices. onCreate first
 * registers the cancel receiver, then asks the injected DemoApproverCheck whether the launching
 * intent forces a close, and onNewIntent repeats that check for later intents. The access-token
 * branch runs only when savedInstanceState is null, so a recreated activity does not restart the
 * login scenario. An observer on authState then starts the app-start scenario each time the state
 * becomes true.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.getoco.cloudclient.R
import com.zentarix.client.api.ApiHolder
import app.api.LoginDataRepository
import app.ui.common.FinishReceiver
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.domain.DemoApproverCheck
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.utility.AuthPopupsUiComponent
import com.zentarix.client.utility.DrawableUtils
import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.client.utility.ResourceText
import com.zentarix.client.widget.SettingsItem
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import app.analytics.AnalyticsTracker
import kotlin.LazyThreadSafetyMode

/**
 * Activity с приветственным экраном. В частности, с кнопками авторизации по логину и паролю.
 */

class StartController : BaseLoginActivity() {

    /**
     * The tracker is resolved from Koin on first use and is shared by every instance of the
     * activity.
     */
    companion object : KoinComponent {
        private val logger: AnalyticsTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoin().get<AnalyticsTracker>()
        }
    }

    /**
     * Resolves a fresh check from Koin under the named qualifier, passing the intent as its
     * parameter, so the answer is computed for that intent alone.
     */
    private fun checkStartModeNeedsToBeClose(intent: Intent): Boolean {
        val checkStartMode: DemoApproverCheck =
            get<DemoApproverCheck>(named("StartScreenNeedsToCloseApprover")) { parametersOf(intent) }

        return checkStartMode.check()
    }

    /**
     * Assigned only when onCreate does not finish early; reading it before assignment throws, as
     * with any lateinit property.
     */
    private lateinit var authPopupsUiComponent: AuthPopupsUiComponent

    /**
     * На событие отмены стартового экрана - закрываем окно
     */
    private val cancelReceiver = get<FinishReceiver> { parametersOf({
        // The lambda reaches the receiver through Koin parameters; the receiver is registered in
        // onCreate and unregistered in onDestroy.
        finish()
    }) }

    /**
     * Must run after setContentView, because every findViewById here expects the start layout; the
     * demo block is always hidden, and both settings items share the dimension-based text size.
     */
    private fun setupViews() {
        ActivityUtils.setStatusBar(this)
        ActivityUtils.setNavigationBar(this)

        DrawableUtils.init(this)

        val textSize: Float = resources.getDimension(R.dimen.startViewTextSize)

        val demoWrapper = findViewById<View>(R.id.demo_wrapper)
        demoWrapper.visibility = View.GONE

        with(findViewById<SettingsItem>(R.id.txtSignUp)) {
            this.setOnClickListener { loginScenarioHandler.runRegisterScenario(this@StartController) }
            this.setMidBorder(true)
            this.setTextSize(textSize)
        }

        with(findViewById<SettingsItem>(R.id.txtSignIn)) {
            this.setOnClickListener { loginScenarioHandler.runLoginScenario(this@StartController) }
            this.setTextSize(textSize)
        }

        with(findViewById<TextView>(R.id.txtDemo)) {
            this.typeface = AppFonts.get(this@StartController)
            this.text = ResourceText.get(
                this@StartController,
                R.string.vStart_txtDemo
            )
        }

        with(findViewById<TextView>(R.id.txtAppVersion)) {
            this.typeface = AppFonts.get(this@StartController)
            // For example, a held version of 1.2.0 is shown as "v. 1.2.0".
            val version = "v. %s".format(appVersionHolder.get())
            this.text = version
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.info(null)

        // A failed registration is only logged, so the screen still opens without the cancel hook.
        try {
            cancelReceiver.handleReceive(this)
        } catch (e: Exception) {
            logger.error("cannot register receiver for \"cancel start screen\" broadcasts")
        }

        // Checks whether the start screen has to be closed
        if (intent != null && checkStartModeNeedsToBeClose(intent)) {
            // Returning here skips setContentView, the token checks and the auth observer, so
            // nothing else in onCreate runs for a closing screen.
            logger.info("finish - isForcingClose 2")
            finish()
            return
        } else {
            setContentView(R.layout.start)

            setupViews()

            // onSaveInstanceState always stores a flag, so the bundle is non-null after recreation
            // and this block runs only on first creation.
            if (savedInstanceState == null) {
                // A token without a stored login is dropped, so the next check goes to
                // checkPlayServices.
                if (userDataCache.login == null && ApiHolder.get(this).hasAccessToken()) {
                    logger.info("No login, clear token")
                    ApiHolder.get(this).clear()
                }

                // After the clearing step above, this is true only when both a stored login and a
                // token are present.
                if (ApiHolder.get(this).hasAccessToken()) {
                    logger.info("App is logged in")
                    loginScenarioHandler.runLoginScenario(this)
                } else {
                    checkPlayServices()
                }
            }
        }

        authPopupsUiComponent = AuthPopupsUiComponent(
            this,
            authState,
            get<LoginDataRepository>(),
            get<ScopeProvider>(),
            get<NetworkErrorMapper>()
        ).apply {
            errorPopupsEnabled = false
        }

        // The observer is bound to this activity's lifecycle. Only true runs the app-start
        // scenario, and null or false is ignored.
        authState.authStateLiveData.liveData().observe(this) {
            logger.info("on auth state changed, authorized = $it")
            if (it == true) {
                loginScenarioHandler.runAppStartScenario(this)
            }
        }
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, for example after a failed
     * registration in onCreate; the exception is only logged, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            logger.error("cannot register receiver for \"cancel start screen\" broadcasts")
        }

        super.onDestroy()
    }

    /**
     * Unlike onCreate, no layout or auth step runs here, so an intent that does not force a close
     * leaves the screen as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (checkStartModeNeedsToBeClose(intent)) {
            logger.info("finish - isForcingClose")
            finish()
            return
        }
    }


    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The stored flag keeps the bundle non-null on recreation, which onCreate relies on to
        // skip the token checks.
        savedInstanceState.putBoolean("restarting", true)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun isBackAllowed(): Boolean {
        return false
    }
}
