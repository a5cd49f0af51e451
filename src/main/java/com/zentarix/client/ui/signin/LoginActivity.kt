/*
 * Hosts the sign-in screen, configured by a launch mode read from its intent. A view model drives
 * it: its screen state moves the navigation graph between fragments, and its navigation event
 * starts another activity for result. When that activity returns OK, this one reports OK and
 * closes. In LOGIN mode it watches both the auth state and the post-login data, and finishes once
 * both are present. A receiver built with a finish() callback is set up in onCreate and
 * unregistered in onDestroy.
 */
package com.zentarix.client.ui.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import app.api.LoginDataRepository
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.utility.AuthPopupsUiComponent
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import app.ui.common.FinishReceiver
import app.ext.findNavController
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LoginActivity : ToolbarActivity() {

    companion object {
        /**
         * The reason extra is added only when non-null; onCreate matches it against "error",
         * "events" and "finish".
         */
        fun newIntent(from: Context, reason: String?): Intent {
            return Intent(from, LoginActivity::class.java).apply {
                putExtra("launch_mode", LaunchMode.LOGIN)
                reason?.let { putExtra("signOutReason", it) }
            }
        }
        fun createCredentialsIntent(from: Context): Intent {
            return Intent(from, LoginActivity::class.java).apply {
                putExtra("launch_mode", LaunchMode.CREDENTIALS_CONFIRMATION)
            }
        }
    }

    enum class LaunchMode {
        LOGIN, CREDENTIALS_CONFIRMATION
    }

    override fun requiresLogin() = false

    private val authStore: LoginDataRepository by inject()

    private val viewModel by viewModels<LoginViewModel>()

    private lateinit var launchMode: LaunchMode

    private lateinit var authPopups: AuthPopupsUiComponent

    private val cancelReceiver: FinishReceiver = get { parametersOf({ finish() }) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // 39974 is the request code passed to startActivityForResult in observeViewModel. Any
            // result other than OK is ignored and the login screen stays open.
            39974 -> {
                if (resultCode != RESULT_OK) return
                setResult(RESULT_OK)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_login)

        try {
            cancelReceiver.handleReceive(this)
        } catch (e: Exception) {
            logger.e("cannot register receiver for \"cancel login screen\" broadcasts")
        }

        // The cast throws if the extra is missing, so callers must build the intent with newIntent
        // or createCredentialsIntent. It must be set before observeViewModel, which reads
        // launchMode for the popup message and the LOGIN-only observers.
        launchMode = intent.getSerializableExtra("launch_mode") as LaunchMode

        ScreenOrientation.forceLandscape(this)
        ScreenOrientation.forcePortrait(this)

        observeViewModel()

        intent.getStringExtra("signOutReason")?.let { signOutReason ->
            when (signOutReason) {
                "error",
                "events" -> {
                    // The dialog appears only when a "reqError" extra is present. It is not
                    // cancelable, so the user must press OK to dismiss it.
                    intent.getStringExtra("reqError")?.let {
                        val b = MaterialAlertDialogBuilder(this)
                        b.setTitle(R.string.error_title)
                        b.setMessage(it)
                        b.setPositiveButton(R.string.str_ok, null)
                        b.setCancelable(false)
                        b.show()
                    }
                }
                "finish" -> finish()
            }
        }
    }

    fun onPostCreateSetup() {}

    override fun onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when the
            // earlier registration failed. The failure is logged instead of crashing teardown.
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            logger.e("cannot unregister receiver for \"cancel login screen\" broadcasts")
        }
        super.onDestroy()
    }

    private fun observeViewModel() {
        with(viewModel) {
            navigation.observe(this@LoginActivity) {
                // A null value means no pending navigation. clearNavigation runs after the
                // activity is started so the same event is not acted on again when the observer is
                // re-attached.
                if (it == null) return@observe
                get<IntentFactory>().createIntent(this@LoginActivity).let {
                    this@LoginActivity.startActivityForResult(it, 39974)
                }

                clearNavigation()
            }
        }
        val navController = findNavController(R.id.nav_login_flow)
        viewModel.screen.observe(this) {
            when (it) {
                LoginViewModel.LoginModelState.LoginViaPasswordState -> {
                    // Navigation happens only from the expected source fragment. For example,
                    // LoginViaPasswordState while already on password_fragment does nothing, which
                    // avoids pushing a duplicate destination.
                    val current = navController.currentDestination?.id
                    if (current == R.id.photo_fragment) {
                        navController.navigate(R.id.password_fragment)
                    }
                }
                LoginViewModel.LoginModelState.TwoFaConfirmationRequired -> {
                    val current = navController.currentDestination?.id
                    if (current == R.id.qr_code_login) {
                        navController.navigate(R.id.verification_code)
                    }
                }
            }
        }

        authPopups = AuthPopupsUiComponent(
                this, get(), get<LoginDataRepository>(), get(), get(),
                getString(when (launchMode) {
                    LaunchMode.LOGIN -> R.string.err_wrong_login_password_message
                    LaunchMode.CREDENTIALS_CONFIRMATION -> R.string.err_wrong_password_message
                })
        )

        // observe login status and finish activity if we have logged in successfully.
        if (launchMode == LaunchMode.LOGIN) {
            // Both sources are observed because either may update last. Each callback rechecks the
            // current values of both.
            authState.authStateLiveData.liveData.observe(this) {
                checkLoginCompletion(this)
            }
            authStore.afterLoginDataLiveData.liveData.observe(this) {
                checkLoginCompletion(this)
            }
        }
    }

    private fun checkLoginCompletion(activity: LoginActivity) {
        activity.apply {
            // if we're logged in already, finish here.
            val isLoggedIn = authState.authStateLiveData.liveData.value == true
            val authData = authStore.afterLoginDataLiveData.liveData.value
            // Login counts as complete only when both values are present. For example, if the auth
            // state is true but authData is still null, nothing happens until the next emission.
            if (isLoggedIn && authData != null) {
                loginScenarioHandler.onLoginSuccess(authData, this)
                finish()
            }
        }
    }
}
