/*
 * Shows a paged tutorial before sign-in and hands off to the login or registration scenarios.
 * onCreate first quits if the launching intent asks it to close, then registers a close receiver,
 * inflates the layout and wires the pager, paginator and buttons in setupViews. updateButtons
 * shows either the next/skip controls or the login/register buttons, depending on whether the
 * pager is on its last page. The tutorial-seen flag in userDataCache is set on reaching the last
 * page or on starting login or registration, and a user who has seen it opens on the last page. On
 * a fresh start, an access token with no cached login is cleared, and a remaining token starts the
 * login scenario at once.
 */
package com.zentarix.client.ui.tutorial

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import approvers.LoginConfig
import logging.Logger
import app.ui.CloseActivityReceiver
import app.ui.TutorialAdapter
import app.ui.TutorialScreensLoader
import app.ui.binding.TutorialBinding
import com.zentarix.client.di.createZentarixNetworkSdk as networkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.AuthPopupsUiComponent
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

class TutorialController : BaseActivity(), KoinComponent {

    val loginConfig by inject<LoginConfig>()
    private val tutorialPages by inject<TutorialScreensLoader>()
    private val cancelReceiver = CloseActivityReceiver(this)

    /**
     * Set from the screen count in setupViews; isOnLastPage and scrollToLastPage both target index
     * pageCount - 1, which is -1 when there are no screens.
     */
    private var pageCount = 0

    private lateinit var binding: TutorialBinding

    private lateinit var buttonLogin: Button
    /**
     * Null in single-login mode, so every use goes through a safe call.
     */
    private var registerButton: Button? = null

    override fun requiresLogin() = false

    private lateinit var authPopups: AuthPopupsUiComponent

    private fun setupViews() {
        pageCount = tutorialPages.screens.size
        with(binding) {
            tutorialPaginator.setPageCount(pageCount)
            // Skip jumps straight to the last page; the page-change callback then runs
            // updateButtons to reveal the login buttons.
            tutorialButtonSkip.setOnClickListener { scrollToLastPage(smoothScroll = true) }
            tutorialViewPager.adapter = TutorialAdapter(tutorialPages.screens)
            tutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateButtons()
                }
            })
            tutorialButtonNext.setOnClickListener {
                val position = tutorialViewPager.currentItem + 1
                // Advances only while the next index exists, e.g. with 4 items and current item 3,
                // position 4 is not below 4, so nothing happens.
                if ((tutorialViewPager.adapter?.itemCount ?: 0) > position) {
                    tutorialViewPager.setCurrentItem(position, true)
                }
            }
            /*
             * Login button
             */
            if (!loginConfig.isSingleLogin) {
                // The two-button layout uses the right button for login and the left one for
                // registration; single-login mode uses one dedicated button and has no register
                // button.
                buttonLogin = binding.tutorialButtonRight
                registerButton = binding.tutorialButtonLeft
                tutorialButtonLeft.visibility = View.VISIBLE
                tutorialButtonRight.visibility = View.VISIBLE
                tutorialButtonSingleLogin.visibility = View.GONE
            } else {
                buttonLogin = binding.tutorialButtonSingleLogin
                registerButton = null
                tutorialButtonLeft.visibility = View.GONE
                tutorialButtonRight.visibility = View.GONE
                tutorialButtonSingleLogin.visibility = View.VISIBLE
            }
            buttonLogin.setOnClickListener { startLogin() }
            registerButton?.setOnClickListener { startRegistration() }
            // Must run after buttonLogin is assigned, since updateButtons reads that lateinit
            // field; it sets the button state for the starting page.
            updateButtons()

            // A returning user starts on the last page without animation, so the login buttons
            // show at once.
            if (userDataCache.isTutorialShown) {
                scrollToLastPage(smoothScroll = false)
            } else {
                // Marks the tutorial as seen once the last page is reached
                tutorialViewPager.registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // Reaching the final index counts as having seen the tutorial.
                        if (position == pageCount - 1) {
                            markTutorialShown()
                            // Unregisters after the first visit to the last page, so the tutorial
                            // is marked shown only once; posted, since ViewPager2 refuses a callback
                            // removed while it dispatches.
                            tutorialViewPager.post { tutorialViewPager.unregisterOnPageChangeCallback(this) }
                        }
                    }
                })
            }
        }
    }

    private fun updateButtons() {
        val position = binding.tutorialViewPager.currentItem
        binding.tutorialPaginator.setActivePage(position)

        // On the last page only the login and register buttons show; skip becomes INVISIBLE, so it
        // keeps its layout space, while next is GONE.
        if (isOnLastPage()) {
            binding.tutorialButtonNext.visibility = View.GONE
            registerButton?.visibility = View.VISIBLE
            buttonLogin.visibility = View.VISIBLE
            binding.tutorialButtonSkip.visibility = View.INVISIBLE
        } else {
            binding.tutorialButtonNext.visibility = View.VISIBLE
            registerButton?.visibility = View.GONE
            buttonLogin.visibility = View.GONE
            binding.tutorialButtonSkip.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true after finishing when the intent carries forceClose set to true or signOutReason
     * equal to "finish"; onCreate then returns before any setup.
     */
    private fun finishIfRequested(): Boolean {
        if (intent != null) {
            if (isForceClose(intent)) {
                logger.log("finish - isForcingClose 2")
                finish()
                return true
            }
            val reason = intent.getStringExtra("signOutReason")
            if (reason != null && reason == "finish") {
                logger.log("finish - reason= finish")
                finish()
                return true
            }
        }
        return false
    }

    private fun isForceClose(newIntent: Intent?): Boolean {
        // A null intent or one without extras counts as no close request.
        if (newIntent?.extras != null) {
            // was application closed
            if (newIntent.getBooleanExtra("forceClose", false)) {
                logger.log("actual closing")
                // have to close activity now
                return true
            }
        }
        return false
    }

    fun startLogin() {
        markTutorialShown()
        loginScenarioHandler.runLoginScenario(this)
    }

    /**
     * Unlike startLogin, registration also finishes this activity right after starting its
     * scenario.
     */
    fun startRegistration() {
        markTutorialShown()
        loginScenarioHandler.runRegisterScenario(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (finishIfRequested()) return
        registerReceiver(cancelReceiver, IntentFilter("com.getoco.cloudclient.CANCEL_START_SCREEN_ACTION"))
        binding = TutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        // Token checks run only on a fresh creation, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            // Clearing a token that has no cached login makes the next hasAccessToken check fail,
            // so the flow falls through to checkPlayServices instead of logging in.
            if (userDataCache.login == null && networkSdk(this).hasAccessToken()) {
                logger.log("No login, clear token")
                networkSdk(this).assignAccessToken(null)
            }
            if (networkSdk(this).hasAccessToken()) {
                logger.log("App is logged in")
                loginScenarioHandler.runLoginScenario(this)
            } else {
                checkPlayServices()
            }
        }

        authPopups = AuthPopupsUiComponent(
            this,
            authState,
            get(),
            get(),
            get()
        )
        // Error popups stay off on this screen.
        authPopups.errorPopupsEnabled = false
    }

    override fun onDestroy() {
        // When onCreate returned early the receiver was never registered; unregisterReceiver then
        // throws, and the empty catch absorbs that.
        try {
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only forceClose is honoured for a new intent; signOutReason is checked only at creation.
        if (isForceClose(intent)) {
            logger.log("finish - isForcingClose")
            finish()
        }
    }

    private fun isOnLastPage(): Boolean {
        // With 4 screens the last page is index 3.
        return binding.tutorialViewPager.currentItem == pageCount - 1
    }

    private fun markTutorialShown() {
        userDataCache.isTutorialShown = true
    }

    private fun scrollToLastPage(smoothScroll: Boolean) {
        binding.tutorialViewPager.setCurrentItem(pageCount - 1, smoothScroll)
    }

}
