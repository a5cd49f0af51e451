/*
 * Runs the login screen: a WebView presenter loads a two-factor URL taken from the launching
 * intent, hands back an authorization code, and the activity exchanges that code for an access
 * token through ApiHolder. onCreate first handles a sign-out extra and any existing token, then
 * observes the boolean from AuthStateHolder.authState() and subscribes to token call results.
 * webAuthListener is the one place that toggles the progress bar, error view and forgot-password
 * link; codeHandler, token failures and a false auth-state value all post into it. After a token
 * succeeds, openStartScreen opens the groups or cameras list from the cached start screen,
 * resolving it from groups info when none is stored, and then finishes.
 */
package com.zentarix.client.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.getoco.cloudclient.R
import com.zentarix.client.api.ApiHolder
import com.zentarix.client.domain.DemoApproverCheck
import app.analytics.AnalyticsTracker
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import com.zentarix.client.state.AuthStateHolder
import com.zentarix.client.ui.cameras.CamerasListController
import com.zentarix.client.ui.groups.GroupListActivity
import com.zentarix.client.ui.groups.model.GroupsAccountTypes
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.utility.DownloadUrls
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

/**
 * The activity is itself the observer of the auth-state live data, so onChanged below receives
 * those values.
 */
class LoginOverWebController : BaseActivity(), Observer<Boolean?> {


    /**
     * Each loadTfaUrl call replaces this with the result of createTfaPresenter; if that returns
     * null, later loads and setLoading calls do nothing.
     */
    private var presenter: LoginPresenter? = null
    /**
     * These lateinit views are assigned in initViews, which must run before webAuthListener or
     * codeHandler fire, or reading them throws.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    private lateinit var fadeInAnimation: Animation
    private lateinit var forgotPasswordButton: TextView
    private lateinit var errorView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.log(null)
        setContentView(R.layout.login_over_web)
        initViews()
        val intent = intent
        if (intent != null) {
            // A value of "finish" closes the screen without clearing anything; any other non-null
            // reason clears ApiHolder first.
            val signOutReason = intent.getStringExtra("signOutReason")
            if (signOutReason != null) {
                if (signOutReason == "finish") {
                    finish()
                    return
                }

                // Clearing happens before the token check below, so a signed-out launch falls
                // through to the login flow.
                ApiHolder.get(this).clear()
            }
        }
        val hasAccessToken = ApiHolder.get(this).hasAccessToken()
        // With a token and no logout in progress, the login UI is skipped and the start screen
        // opens directly.
        if (hasAccessToken) {
            if (authState.logoutLiveData.progress.value != true) {
                openStartScreen(null)
                // When openStartScreen goes the resolveStartScreen route it returns without
                // finishing, so this call closes the screen; the groups request was already sent
                // while isFinishing was still false.
                finish()
                return
            } else {
                // The override in this class is empty, so super is called to run the base
                // behaviour here only.
                super.showClientAfterLogin()
            }
        }

        AuthStateHolder.authState().observe(this, this)
        accountManager.trackScreen(this, "Авторизация")
        // Only SUCCEEDED and FAILED are acted on; any other status is ignored.
        ApiHolder.get(this).subscribe(object : CallStatusListener<AccessToken> {
            override fun onChanged(call: NetworkCall<AccessToken>?, status: CallStatusListener.CallStatus, data: AccessToken?, e: NetworkError?) {
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    onAccessTokenRequestSucceeded()
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    onAccessTokenRequestFailed(call, e)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.back_button_only_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The toolbar home item acts like the back key.
        return if (itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // No start screen is stored yet: ask the groups info for it, falling back to cameras
    private fun resolveStartScreen() {
        val callback: CallStatusListener<GroupsInfoStatusResolver.GroupsInfoStatus> = object : CallStatusListener<GroupsInfoStatusResolver.GroupsInfoStatus> {
            override fun onChanged(call: NetworkCall<GroupsInfoStatusResolver.GroupsInfoStatus>?, status: CallStatusListener.CallStatus, data: GroupsInfoStatusResolver.GroupsInfoStatus?, error: NetworkError?) {
                logger.log("opennext status: $status")
                if (status.isCompleted) {
                    // The cache is read again when the call completes, and it is written only if
                    // it is still empty; for example, a null data gives "cameras", which is stored
                    // and opened.
                    var currentStartActivity = userDataCache.startScreen
                    if (currentStartActivity == null) {
                        currentStartActivity = data?.getStartScreenName() ?: "cameras"
                        logger.log("opennext currentStartActivity = null, activityToStart: $currentStartActivity")
                        userDataCache.startScreen = currentStartActivity
                    }

                    openStartScreen(currentStartActivity)
                }
            }
        }

        // No groups request is made once the activity is finishing.
        if (!isFinishing) {
            get<GroupsAccountTypes>().requestGroupsInfoStatus(callback)
        }
    }

    private fun initForgotPasswordButton() {
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton)
        // The reset-password text is formatted with the cached login, and its HTML is then parsed
        // into spans.
        val linkText = String.format(getString(R.string.vLogin_txtRemindPassword), DownloadUrls.formatEmail(this, userDataCache.login))
        // From API 24 the legacy flag form is used; older versions fall back to the
        // single-argument fromHtml.
        val link: Spannable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY) as Spannable
        } else {
            Html.fromHtml(linkText) as Spannable
        }

        // Links are shown without underline
        for (url in link.getSpans(0, link.length, URLSpan::class.java)) {
            val span: UnderlineSpan = object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }
            // Each link gets an extra span over the same range that turns underlining off when
            // drawn.
            link.setSpan(span, link.getSpanStart(url), link.getSpanEnd(url), 0)
        }

        forgotPasswordButton.text = link
        forgotPasswordButton.setOnClickListener {
            val intent = Intent(this, ResetPasswordController::class.java)
            startActivity(intent)
        }
    }

    private fun openStartScreen(activityToStart: String? = null) {
        // The argument wins over the cached value. "groups" opens GroupListActivity, and any other
        // non-null string, such as "cameras", opens CamerasListController.
        val startScreen = activityToStart ?: userDataCache.startScreen
        val activityClass: Class<*>?
        if (startScreen == null) {
            logger.log("opennext, startScreen: $startScreen")
            resolveStartScreen()
            return
        } else {
            logger.log("opennext startScreen: $startScreen")
            activityClass = when (startScreen) {
                "groups" -> GroupListActivity::class.java
                else -> CamerasListController::class.java
            }
        }

        val intent = Intent(this, activityClass)
        logger.log("opennext starting: $activityClass")
        // CLEAR_TOP is set on the intent to the chosen list activity before it starts.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        userDataCache.updateUsageTime()
        startActivity(intent)
        finish()
    }

    private fun loadTfaUrl() {
        presenter = presenter?.createTfaPresenter()?.apply {
            // The intent must carry a TFA_URL extra, or the non-null assertion throws.
            loadUrl(intent.getStringExtra("TFA_URL")!!)
        }
    }

    private fun initViews() {
        ActivityUtils.applyStyle(this)
        ActivityUtils.applyLayout(this)

        val needToRunTutorialApprover = get<DemoApproverCheck>(named("NeedToRunTutorialApprover"))
        needToRunTutorialApprover.check()

        configureToolbar(haveHomeAsUp = false, animate = true)
        setTitle(R.string.vLogin_txtLoginTitle)
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        webView = findViewById(R.id.webview)
        // codeHandler and webAuthListener are properties initialised when the activity is
        // constructed, so they already exist here even though they are declared further down.
        presenter = LoginPresenter(webAuthListener, codeHandler, webView, userDataCache)
        progressBar = findViewById(R.id.progress_bar)
        errorView = findViewById(R.id.error_view)
        initForgotPasswordButton()
        // Retry, the first load and a true auth-state value all go through loadTfaUrl, and each
        // one builds a fresh presenter.
        findViewById<View>(R.id.retry_button).setOnClickListener { loadTfaUrl() }
        loadTfaUrl()
    }

    // Exchanges the authorization code received by the web view for an access token
    private val codeHandler: (String, String) -> Unit = { code: String, redirectUri: String ->
        logger.log("codeHandler.webAuthListener.postPrepared()")
        webAuthListener.postPrepared()
        ApiHolder.get(this).requestAccessTokenByCode(code, redirectUri)
    }

    // Switches between progress, web client and error views; without a connection every state counts as failed
    private val webAuthListener = adopt { state: NetworkCallState<Void> ->
        val callrec = if (AuthStateHolder.isAuthorized()) {
            // When authorised, the incoming state passes through unchanged; otherwise it is
            // replaced by a Failed state so the error view shows.
            logger.log("webAuthListener: ${state.status}")
            state
        } else {
            logger.log("webAuthListener: ${state.status} forced to failed, no internet")
            NetworkCallState.Failed<Void>(null, null)
        }

        // Prepared: the progress bar fades in only if it is not yet visible, so repeated posts
        // don't restart the animation, and the forgot-password link is hidden.
        if (callrec is NetworkCallState.Prepared<*>) {
            val progressBar = progressBar
            forgotPasswordButton.visibility = View.GONE
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.startAnimation(fadeInAnimation)
                progressBar.visibility = View.VISIBLE
            }
            presenter?.setLoading(false)
            errorView.visibility = View.INVISIBLE
            logger.log("Show progress")
        } else if (callrec is NetworkCallState.Succeeded<*>) {
            // Succeeded: progress and error are hidden and the forgot-password link comes back.
            presenter?.setLoading(true)
            progressBar.visibility = View.INVISIBLE
            errorView.visibility = View.INVISIBLE
            forgotPasswordButton.visibility = View.VISIBLE
            logger.log("Show client")
        } else if (callrec is NetworkCallState.Failed<*>) {
            val errorView = errorView
            // Failed: the same once-only fade, applied to the error view, which offers the retry
            // button.
            if (errorView.visibility != View.VISIBLE) {
                errorView.startAnimation(fadeInAnimation)
                errorView.visibility = View.VISIBLE
            }
            presenter?.setLoading(false)
            progressBar.visibility = View.INVISIBLE
            forgotPasswordButton.visibility = View.GONE
            logger.log("Show error")
        }

    }

    fun onAccessTokenRequestFailed(call: NetworkCall<*>?, err: NetworkError?) {
        // Canceled calls return early and leave the current view state unchanged.
        if (call != null && call.isCanceled) return
        logger.log("Log in failed! " + describeNetworkError(err))
        logger.log("onAccessTokenRequestFailed.webAuthListener.postError()")
        // Moves the UI to the Failed branch of webAuthListener.
        webAuthListener.postError()
    }

    fun onAccessTokenRequestSucceeded() {
        presenter?.onLoginSucceeded()
        logger.log("opennext Logged in successfully!")
        // With no argument, the start screen comes from the cache or is resolved.
        openStartScreen()
    }

    /**
     * Only an explicit true reloads the URL; false and null both show the error view.
     */
    override fun onChanged(isNetworkConnected: Boolean?) {
        if (isNetworkConnected == true) {
            loadTfaUrl()
        } else {
            logger.log("isNetworkConnected.webAuthListener.postError()")
            webAuthListener.postError()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 4000 returning RESULT_FIRST_USER opens the start screen only if a token exists
        // and the logout value is not true.
        if (requestCode == 4000 && resultCode == Activity.RESULT_FIRST_USER && ApiHolder.get(this).hasAccessToken() && authState.logoutLiveData.value.value != true) {
            openStartScreen(null)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Empty on purpose: the base behaviour runs only through the explicit super call in onCreate.
     */
    override fun showClientAfterLogin() {}

    /**
     * This is the login screen itself, so it must not demand a login first.
     */
    override fun requiresLogin(): Boolean {
        return false
    }

    companion object
}
